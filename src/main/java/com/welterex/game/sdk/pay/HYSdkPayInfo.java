/*
 * One order of the game, as payment() receives it: amount, product, the game's own sign, notify
 * URL, extra info, role level, the game's order id and platform id. Parcelable, so it travels to
 * the pay screen in the Intent extra "sj_pay_info".
 */
package com.welterex.game.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class HYSdkPayInfo implements Parcelable {
	private String amount;
	private String productId;
	private String productName;
	private String sign;
	private String notifyUrl;
	private String extraInfo;
	private String roleLev;
	private String cpOrderId;
	private String cpPlatformId;

	public HYSdkPayInfo() {
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them.
	 */
	protected HYSdkPayInfo(Parcel in) {
		amount = in.readString();
		productId = in.readString();
		productName = in.readString();
		sign = in.readString();
		notifyUrl = in.readString();
		extraInfo = in.readString();
		roleLev = in.readString();
		cpOrderId = in.readString();
		cpPlatformId = in.readString();
	}

	public static final Creator<HYSdkPayInfo> CREATOR = new Creator<HYSdkPayInfo>() {
		@Override
		public HYSdkPayInfo createFromParcel(Parcel in) {
			return new HYSdkPayInfo(in);
		}

		@Override
		public HYSdkPayInfo[] newArray(int size) {
			return new HYSdkPayInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(amount);
		dest.writeString(productId);
		dest.writeString(productName);
		dest.writeString(sign);
		dest.writeString(notifyUrl);
		dest.writeString(extraInfo);
		dest.writeString(roleLev);
		dest.writeString(cpOrderId);
		dest.writeString(cpPlatformId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	//支付金额
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	//商品id
	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	//商品名称
	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	//游戏方签名
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	//支付结果通知地址
	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	//透传参数
	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	//角色等级
	public String getRoleLev() {
		return roleLev;
	}

	public void setRoleLev(String roleLev) {
		this.roleLev = roleLev;
	}

	//游戏方订单号
	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	//游戏方平台id
	public String getCpPlatformId() {
		return cpPlatformId;
	}

	public void setCpPlatformId(String cpPlatformId) {
		this.cpPlatformId = cpPlatformId;
	}
}
