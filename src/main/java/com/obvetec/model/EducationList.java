/*
 * Keeps TypedItems with a map from group key to item count; getlastPositions turns the counts into
 * end positions and reverseTutorial rotates the list.
 */
package com.obvetec.model;

import app.model.DividerItem;
import app.model.TypedItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EducationList {
	public List<TypedItem> educations;
	public Map<Integer, Integer> counts = new HashMap<>();
	public EducationList() {}
	public int getCount(int i) {return counts.get(i);}
	public List<TypedItem> getEduList() {return educations;}
	public int getEducationsCount() {
		if(educations == null)return 0;
		return educations.size();
	}
	/**
	 * Sorts the keys and returns, per key, the running count plus its index: counts {1:3, 2:2,
	 * 6:4} give [3, 6, 11]; isNormal swaps the first two keys, giving [2, 6, 11], and then needs
	 * at least two keys.
	 */
	public int[] getlastPositions(boolean isNormal)throws ArrayIndexOutOfBoundsException {
		int[] pos = new int[counts.size()];
		int size = counts.size();
		int[] ints = new int[size];
		int ct = 0;
		for(int x : counts.keySet())ints[ct++] = x;
		Arrays.sort(ints);
		if(isNormal){
			int hold = ints[0];
			ints[0] = ints[1];
			ints[1] = hold;
		}
		int sum = 0, ct2 = 0;
		for(int x=0; x<size; x++){
			int i = ints[x];
			int count = counts.get(i);
			sum += count;
			pos[ct2++] = sum + ct2-1;
		}
		return pos;
	}
	/**
	 * Moves the first getCount(6)+1 items, in order, to the end; key 6 must be present, as
	 * getCount unboxes the map value.
	 */
	public void reverseTutorial(){
		for(int x=0; x<getCount(6)+1; x++) {
			TypedItem ti =  educations.remove(0);
			educations.add(ti);
			if(ti.getViewType() == 0) ((Education)ti).getTitle();
			else {
				DividerItem divider = (DividerItem) ti;
			}
		}
	}
	public void setCount(int key, int value) {counts.put(key, value);}
	public void setEducations(List<TypedItem> educations) {this.educations = educations;}
}
