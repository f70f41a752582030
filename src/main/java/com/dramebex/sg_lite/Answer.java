/*
 * Holds one answer record and prints its three ints as comma-separated text, for example "12,3,1".
 */
package com.dramebex.sg_lite;

import androidx.annotation.NonNull;

class Answer {
	public int id;
	int category_id;
	int answer;

	@Override
	@NonNull
	public String toString() {
		return this.id + "," + this.category_id + "," + this.answer;
	}
}
