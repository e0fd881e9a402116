package com.elnoren.document;

/**
 * The certificate of a protected book, read from the certificate XML by BookCertXmlHandler: who
 * it was issued to, until when, the key that decrypts the book and what the holder may do.
 */
public class BookCertJC {

	public String certExpdate; // 证书到期时间
	public String userName; // 用户名
	public String userId; // 用户id
	public String createDate; // 证书创建时间
	public String ssid; // 图书 ssid
	public String bookKey; // 图书解密密钥
	public String auth; // 授权信息
	public String reserve; // 保留信息
	public int availableTime; // 可用时长
	public int encrypt; // 加密方式
	public int binddingType; // 绑定类型
	public int copyPermission; // 复制权限
	public int printPermission; // 打印权限
	public int downloadPermission; // 下载权限
	public int spreadPermission; // 传播权限

	public String getBookKey() {
		return bookKey;
	}

	public void setCertExpdate(String certExpdate) {
		this.certExpdate = certExpdate;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	public void setAvailableTime(int availableTime) {
		this.availableTime = availableTime;
	}

	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}

	public void setBinddingType(int binddingType) {
		this.binddingType = binddingType;
	}

	public void setCopyPermission(int copyPermission) {
		this.copyPermission = copyPermission;
	}

	public void setPrintPermission(int printPermission) {
		this.printPermission = printPermission;
	}

	public void setDownloadPermission(int downloadPermission) {
		this.downloadPermission = downloadPermission;
	}

	public void setSpreadPermission(int spreadPermission) {
		this.spreadPermission = spreadPermission;
	}
}
