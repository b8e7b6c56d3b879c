/*
 * Holds one security question's id and text along with a Result code, as plain fields. The setters
 * are declared before the getters, which has no effect on behaviour.
 */
package com.galvolia.entity;

public class UserSafeQuestionEntity {
	
	private String QuestionId;
	
	private String QuestionContent;
	
	private int Result;//1 成功

	public void setQuestionId(String qusetionId) {
		QuestionId = qusetionId;
	}

	public void setQuestionContent(String questionContent) {
		QuestionContent = questionContent;
	}

	public String getQuestionId() {
		return QuestionId;
	}

	public String getQuestionContent() {
		return QuestionContent;
	}

	/**
	 * An object whose Result was never set reads 0 here, which is not the success value 1.
	 */
	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}
	
	

}
