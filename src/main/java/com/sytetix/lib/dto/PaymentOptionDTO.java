/*
 * A pay option: its id and its display name.
 */
package com.sytetix.lib.dto;

public class PaymentOptionDTO {

	private String payOptId;
	private String payOptName;

	public PaymentOptionDTO(String payOptId, String payOptName) {
		this.payOptId = payOptId;
		this.payOptName = payOptName;
	}

	public String getPayOptId() {
		return payOptId;
	}

	public String getPayOptName() {
		return payOptName;
	}
}
