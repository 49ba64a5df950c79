/*
 * Binds Java to a native ink-search library loaded at class initialisation. Static native methods
 * create and destroy storage and searcher objects that live on the native side and are referred to
 * by long handles, manage memos made of ink points, build an index and run searches. A search
 * returns a ResultArray of raw matches, and convert() turns it into SearchMatch2 entries with an
 * accuracy level bucketed from the score.
 */
package com.cylazo.inksearch;

import unnamed.InkPointList;
import java.util.ArrayList;
import unnamed.AccuracyLevel;
import unnamed.SearchMatch2;
import unnamed.SearchResultList;

public class jniInterface {
	
	static {
		// Runs once when the class is initialised; without the loaded library every native call
		// below fails with UnsatisfiedLinkError.
		System.loadLibrary("dise");

    }
	
	public static final native long createStorage(String path);

	public static final native int destroyStorage(long storage);

	public static final native int setLogLevel(int level);
	
	public static final native Option getOption();

	public static final native int setOption(long searcher, Option option);

	public static final long createDefaultSearcher() {
		return createSearcher("");
	}

	public static final native long createSearcher(String dict);

	public static final native int destroySearcher(long searcher);
	
	/**
	 * The long handles returned by createSearcher and createStorage are the values passed as the
	 * searcher and storage arguments here and in the other native calls.
	 */
	public static final native int setStorageToSearcher(long searcher, long storage);

	public static final native int addMemo(long searcher, int memoId, InkPointList inkPointList);

	public static final native int updateMemo(long searcher, int memoId, InkPointList inkPointList);

	public static final native int deleteMemo(long searcher, int memoId);
	
	public static final native int[] getMemoIdList(long searcher);
	
	public static final native int[] checkMemoIdList(long searcher,int[] memoId);

	public static final native int deleteMemoAll(long searcher);

	public static final native int buildIndex(long searcher);

	public static final native int getMemoSize(long searcher);

	public static final native int getStrokeSize(long searcher, int memoId);

	public static final native ResultArray doSearch(long searcher, int[] memoid, InkPointList inkPointList);

	/**
	 * Private so the class only serves as a holder of static methods.
	 */
	private jniInterface() {
	}

	public static class Option {
		public double alpha;
		public double limit;

		public Option(double alpha, double limit) {
			this.alpha = alpha;
			this.limit = limit;
		}
	}

	public static class Result {
		public int doc;
		public int stroke;
		public int size;
		public double score;
	}

	public static class ResultArray extends ArrayList<Result>{
		private static final long serialVersionUID = 1L;
	
	   public SearchResultList convert(){
		   SearchResultList resultList = new SearchResultList();
		   for(int i=0;i<this.size();i++){
			   SearchMatch2 searchMatch = new SearchMatch2();
			   searchMatch.memoId = this.get(i).doc;
			   searchMatch.startIdx = this.get(i).stroke;
			   searchMatch.length = this.get(i).size;
			   // Ranges are tested top to bottom, so a shared edge goes to the higher level: a
			   // score of exactly 90.0 is VERY_HIGH, 85.0 is HIGH and 80.0 is NORMAL. Anything
			   // below 77.0 or above 100.0 falls through to VERY_LOW.
			   if(this.get(i).score >= 90.0 && this.get(i).score <=100.0){
				   searchMatch.accuracy = AccuracyLevel.VERY_HIGH;
			   }else if(this.get(i).score >= 85.0 && this.get(i).score <=90.0){
				   searchMatch.accuracy = AccuracyLevel.HIGH;
			   }else if(this.get(i).score >= 80.0 && this.get(i).score <=85.0){
				   searchMatch.accuracy = AccuracyLevel.NORMAL;
			   }else if(this.get(i).score >= 77.0 && this.get(i).score <=80.0){
				   searchMatch.accuracy = AccuracyLevel.LOW;
			   }else{
				   searchMatch.accuracy = AccuracyLevel.VERY_LOW;
			   }
			   resultList.add(searchMatch);
		   }
		   return resultList;
	   }
	}
}
