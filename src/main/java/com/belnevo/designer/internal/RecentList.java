package com.belnevo.designer.internal;

import java.util.Stack;

class RecentList {
	final static int DEFAULT_SIZE = 5;
	
	Stack<String> items = new Stack<String>();
	
	private int maxSize;
	
	RecentList() {
		this(DEFAULT_SIZE);
	}
	
	RecentList(int size) {
		setMaxSize(size);
	}
	
	int getMaxSize() {
		return this.maxSize;
	}
	
	void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
		int itemsOutOfRange = items.size() - this.maxSize;
		
		// Each removal shifts the remaining items down, so always drop the first one out of range.
		for (int i=0; i < itemsOutOfRange; i++) {
			items.remove(this.maxSize);
		}
	}
	
	/**
	 * search counts from the top, the vector's end, starting at 1, so size 5 and search 4 give
	 * index 1. The newest item goes to index 0.
	 */
	void push(String toAdd) {
		int index = items.search(toAdd);

		if (index != -1) {
			items.remove(items.size() - index);
		}

		if (items.size() == maxSize) {
			items.remove(maxSize-1);
		}

		items.add(0, toAdd);
	}
}
