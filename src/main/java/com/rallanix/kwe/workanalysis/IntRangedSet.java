/*
 * Keeps a set of ints from a fixed inclusive range as a bitmap: one short per eight values, with
 * only the low eight bits used. add, contains and remove subtract the minimum from a value to find
 * its slot and bit. setSize counts distinct members. The inner iterator visits members in
 * ascending order through a slot-and-bit cursor that only next moves forward; hasNext scans ahead
 * from that cursor without moving it.
 */
package com.rallanix.kwe.workanalysis;

public class IntRangedSet {
	private int minValue;
	private int maxValue;
	private short[] shortArray;
	private int length =0;
	private int setSize= 0;
	
	private static final short[] posFlags = {1,2,4,8,16,32,64,128};
	private static final short[] delFlags = {254,253,251,247,239,223,191,127};
	
	public IntRangedSet(int min, int max){
		minValue = min;
		maxValue=max;
		// Bounds given in reverse order are swapped, so new IntRangedSet(21, 11) covers the same
		// range as (11, 21).
		if(maxValue<minValue){
			minValue = maxValue;
			maxValue=min;
		}
		// length is the number of values rounded up to whole slots; for 11..21 there are 11
		// values, 11/8 = 1 remainder 3, so 2 slots.
		length = (maxValue-minValue+1)/8;
		int modValue = (maxValue-minValue+1)%8;
		if(modValue >0)
			length++;
		shortArray = new short[length];
		
	}
	public boolean add(int value){
		if(value <minValue ||value>maxValue){
			return false;
		}
		// Example with min 11: value 20 has offset 9, so slot 1, bit 1 (flag 2).
		int index = (value - minValue)/8;
		int pos = (value-minValue)%8;
		short indexValue = shortArray[index];
		// only count values that were not already in the set
		if((indexValue & posFlags[pos]) == 0)
			setSize++;
		indexValue = (short) (indexValue | posFlags[pos]);
		shortArray[index]= indexValue;
		return true;
	}
	public boolean contains(int value){
		if(value <minValue ||value>maxValue){
			return false;
		}
		int index = (value - minValue) / 8;
		int pos = (value - minValue) % 8;
		int indexValue = shortArray[index];
		return (indexValue& posFlags[pos]) == posFlags[pos];
	}
	
	public boolean remove(int value){
		// Checking membership first makes setSize drop only for values actually present.
		if(contains(value)){
			int index = (value - minValue) / 8;
			int pos = (value - minValue) % 8;
			// delFlags[pos] has every low bit set except the one in posFlags[pos], so the AND
			// clears just that value.
			shortArray[index] =(short) (shortArray[index]&delFlags[pos]);
			setSize--;
			return true;
		}
		return false;
	}
	
	public int size(){
		return setSize;
	}
	
	/**
	 * Removing from 21 down to 10 includes 10, which is below the minimum, so that call returns
	 * false and leaves the set unchanged.
	 */
	public static void main(String[] args) {
		IntRangedSet set = new IntRangedSet(11,21);
		for(int i=11;i<=21;i++){
			set.add(i);
		}
		System.out.println(set.toString());
		
		int j =0;
		IntRangedSetIterator it = set.iterator();
		while(it.hasNext()){
			try {
				int value = it.next();
				System.out.println(" Value["+j+"] = "+ value);
				j++;
			} catch (Exception e) {
				break;
			}
		}
		for(int i=21;i>=10;i--){
			set.remove(i);
			System.out.println(set.toString());
		}
	}	
	public IntRangedSetIterator iterator(){
		return new IntRangedSetIterator();
	}
	
	public String toString(){
		StringBuffer sBuff = new StringBuffer();
		sBuff.append("{ ");
		boolean first=true;
		for(int i=minValue;i<=maxValue; i++){
			if(contains(i)){
				if(!first){
					sBuff.append(", ");
				}
				else{
					first =false;
				}
				sBuff.append(i);
			}
		}
		sBuff.append(" }");
		return sBuff.toString();
	}
	
	public class IntRangedSetIterator{
		int currentIndex=0;
		int currentPos=0;
		
		public boolean hasNext(){
			int index = currentIndex;
			int pos= currentPos;
			int val;
			while(index<length){
				short indexValue = shortArray[index];
				if(indexValue>0){
					for(; pos< 8;pos++){
						val = indexValue | posFlags[pos];
						if((indexValue& posFlags[pos]) == posFlags[pos]){
							return true;
						}
					}
				}
				index++;
				pos=0;
			}
			return false;
		}
		
		public int next() throws Exception{
			int index = currentIndex;
			int pos= currentPos;
			int val;
			while(index<length){
				short indexValue = shortArray[index];
				if(indexValue>0){
					for(; pos< 8;pos++){
						val = indexValue | posFlags[pos];
						if((indexValue& posFlags[pos]) == posFlags[pos]){
							// After bit 7 the cursor moves to bit 0 of the next slot, so the next
							// call starts past the returned value.
							if(pos==7){
								currentPos=0;
								currentIndex=index+1;
							}
							else{
								currentIndex=index;
								currentPos=pos+1;
							}
							// Rebuilds the value from slot and bit, for example slot 1, bit 1 with
							// min 11 gives 11 + 9 = 20.
							return minValue+((index*8)+pos);
						}
					}
				}
				index++;
				pos=0;
			}
			// Reached when no set bit remains from the cursor onward, which is when hasNext
			// returns false.
			throw new Exception("No more values in the Set.");
		}
	}
			
}
