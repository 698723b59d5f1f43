/*
 * Orders map entries by comparing, char by char, each entry's key followed by its value text, so
 * it acts like comparing key1+value1 with key2+value2. Values go through ValueParseUtil.parseValue
 * with String.class, and a null result counts as an empty string; keys must be non-null.
 */
package com.cyrenex.android.net.security;

import java.util.Comparator;
import java.util.Map;

public class MapEntryComparator<K, V> implements Comparator<Map.Entry<K, V>> {

	@Override
	public int compare(Map.Entry<K, V> obj1, Map.Entry<K, V> obj2) {
		if (obj1 == obj2) {
			return 0;
		}
		String left = obj1.getKey().toString();
		Object v = ValueParseUtil.parseValue(obj1.getValue(), String.class);
		String right = obj2.getKey().toString();
		Object v1 = ValueParseUtil.parseValue(obj2.getValue(), String.class);
		String rightValue = "";
		String leftValue = "";
		if (v != null) {
			leftValue = v.toString();
		}
		if (v1 != null) {
			rightValue = v1.toString();
		}
		int leftSize = left.length();
		int rightSize = right.length();
		int rightValSize = rightValue.length();
		int index = 0;
		// 比较key
		for (; index < leftSize; index++) {
			char leftFlag = left.charAt(index);
			char rightFlag;
			if (index < rightSize) {
				rightFlag = right.charAt(index);
			} else if (index < rightSize + rightValSize) {
				rightFlag = rightValue.charAt(index - rightSize);
			} else {
				return 1;
			}
			if (leftFlag > rightFlag) {
				return 1;
			}
			if (leftFlag < rightFlag) {
				return -1;
			}
		}
		int leftValSize = leftValue.length();
		// 比较value
		for (int i = 0; i < leftValSize; i++, index++) {
			char leftFlag = leftValue.charAt(i);
			char rightFlag;
			if (index < rightSize) {
				rightFlag = right.charAt(index);
			} else if (index < rightSize + rightValSize) {
				rightFlag = rightValue.charAt(index - rightSize);
			} else {
				return 1;
			}
			if (leftFlag > rightFlag) {
				return 1;
			}
			if (leftFlag < rightFlag) {
				return -1;
			}
		}
		// 比较是否较短的在前面
		if (index < rightSize + rightValSize) {
			return -1;
		}
		if (index > rightSize + rightValSize) {
			return 1;
		}
		return 0;
	}

}
