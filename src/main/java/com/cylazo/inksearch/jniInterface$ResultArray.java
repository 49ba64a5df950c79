package com.cylazo.inksearch;

import java.util.ArrayList;

import unnamed.AccuracyLevel;
import unnamed.SearchMatch2;
import unnamed.SearchResultList;

public class jniInterface$ResultArray extends ArrayList<jniInterface$Result>{
	private static final long serialVersionUID = 1L;
	
   /**
    * Keeps the native order; an empty array yields an empty list.
    */
   public SearchResultList convert(){
	   SearchResultList resultList = new SearchResultList();
	   for(int i=0;i<this.size();i++){
		   SearchMatch2 searchMatch = new SearchMatch2();
		   searchMatch.memoId = this.get(i).doc;
		   searchMatch.startIdx = this.get(i).stroke;
		   searchMatch.length = this.get(i).size;
		   // Bounds are inclusive and checked top-down, so 90.0 is VERY_HIGH and 85.0 is HIGH.
		   // Scores above 100, below 77, or NaN become VERY_LOW.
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
