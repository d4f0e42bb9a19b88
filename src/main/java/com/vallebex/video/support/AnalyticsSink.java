/*
 * Analytics calls send outside its lock, with either one new line or a batch of queued lines.
 */
package com.vallebex.video.support;

import java.util.ArrayList;

/**
 * Takes action-log lines from the UI side to the download service.
 */
public interface AnalyticsSink {
	void send(ArrayList lines);
}
