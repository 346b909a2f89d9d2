/*
 * One card or sub-option of a pay option, as read from the pay options response.
 */
package com.sytetix.lib.dto;

public class CardTypeDTO {

	/**
	 * All five fields are Strings, null until their setters run, and nothing here checks or
	 * converts them.
	 */
	private String cardName;
	private String cardType;
	private String payOptType;
	/**
	 * Kept as the raw text; the class does not split or interpret it.
	 */
	private String dataAcceptedAt;
	private String status;

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getPayOptType() {
		return payOptType;
	}

	public void setPayOptType(String payOptType) {
		this.payOptType = payOptType;
	}

	public String getDataAcceptedAt() {
		return dataAcceptedAt;
	}

	public void setDataAcceptedAt(String dataAcceptedAt) {
		this.dataAcceptedAt = dataAcceptedAt;
	}

	/**
	 * Returned as stored; the class gives the status no meaning and sets no default.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
