/*
 * Holds one comment's seven values in public fields, with no getters or parcel support. The only
 * constructor assigns all seven, so the -1 and empty-string defaults are always replaced,
 * including by any nulls passed in.
 */
package com.zendarel.entity;

public class CommentData {
	public int _CommentId=-1;
	public int _ServerId=-1;
	public String _CommentDate="";
	public String _DisplayName="";
	public String _Comment="";
	public String _DetailDietIdList="";
	public String _Content="";
	
	public CommentData(int CommentId,int ServerId,String CommentDate,
			String DisplayName,String Comment,String DetailDietIdList,String Content){
		_CommentId = CommentId;
		_ServerId = ServerId;
		_CommentDate = CommentDate;
		_DisplayName = DisplayName;
		_Comment = Comment;
		_DetailDietIdList = DetailDietIdList;
		_Content = Content;
	}
}
