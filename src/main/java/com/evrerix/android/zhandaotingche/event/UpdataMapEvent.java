/*
 * Empty event whose type alone is the signal, with no data.
 */
package com.evrerix.android.zhandaotingche.event;

public class UpdataMapEvent {
}
