/*
 * Orders SNS messages by descending message id, so the largest id sorts first.
 */
package com.alvobex.model;

import java.util.Comparator;

final class MessageComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		return ((SNSMessage) o2).messageId > ((SNSMessage) o1).messageId ? 1 : (((SNSMessage) o2).messageId < ((SNSMessage) o1).messageId ? -1 : 0);
	}}
