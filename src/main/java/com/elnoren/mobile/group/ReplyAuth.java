package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply permission flags. Per the getter docs, 0 means not allowed and 1 means allowed. A
 * default-constructed instance allows nothing, since every int starts at 0.
 */
public class ReplyAuth implements Parcelable {

	public int add;
	public int delete;
	public int topSet;
	public int update;
	public int updateOwn;
	public int praise;
	public int choiceSet;

	public ReplyAuth() {
	}

	/**
	 * @return 0：不能发表回复、讨论，1：可以
	 */
	public int getAdd() {
		return add;
	}

	/**
	 * @return 设置最佳回复 0:不可以， 1：可以
	 */
	public int getChoiceSet() {
		return choiceSet;
	}

	/**
	 * @return 删除 0:不可以， 1：可以
	 */
	public int getDelete() {
		return delete;
	}

	/**
	 * @return 点赞 0:不可以， 1：可以
	 */
	public int getPraise() {
		return praise;
	}

	/**
	 * @return 设置置顶 0:不可以， 1：可以
	 */
	public int getTopSet() {
		return topSet;
	}

	/**
	 * @return 编辑 0:不可以， 1：可以
	 */
	public int getUpdate() {
		return update;
	}

	/**
	 * @return 编辑自己的 0:不可以， 1：可以
	 */
	public int getUpdateOwn() {
		return updateOwn;
	}

	/**
	 * 设置 0：不能发表回复、讨论，1：可以
	 */
	public void setAdd(int add) {
		this.add = add;
	}

	/**
	 * 设置最佳回复 0:不可以， 1：可以
	 */
	public void setChoiceSet(int choiceSet) {
		this.choiceSet = choiceSet;
	}

	/**
	 * 删除 0:不可以， 1：可以
	 */
	public void setDelete(int delete) {
		this.delete = delete;
	}

	/**
	 * 点赞 0:不可以， 1：可以
	 */
	public void setPraise(int praise) {
		this.praise = praise;
	}

	/**
	 * 设置置顶 0:不可以， 1：可以
	 */
	public void setTopSet(int topSet) {
		this.topSet = topSet;
	}

	/**
	 * 编辑 0:不可以， 1：可以
	 */
	public void setUpdate(int update) {
		this.update = update;
	}

	/**
	 * 编辑自己的 0:不可以， 1：可以
	 */
	public void setUpdateOwn(int updateOwn) {
		this.updateOwn = updateOwn;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Seven ints in a fixed order: add, delete, topSet, update, updateOwn, praise, choiceSet.
		// The Parcel constructor reads them back by position, so swapping two lines here silently
		// swaps two permissions.
		dest.writeInt(this.add);
		dest.writeInt(this.delete);
		dest.writeInt(this.topSet);
		dest.writeInt(this.update);
		dest.writeInt(this.updateOwn);
		dest.writeInt(this.praise);
		dest.writeInt(this.choiceSet);
	}

	public static final Creator<ReplyAuth> CREATOR = new Creator<ReplyAuth>() {
		@Override
		public ReplyAuth createFromParcel(Parcel source) {
			return new ReplyAuth(source);
		}

		@Override
		public ReplyAuth[] newArray(int size) {
			return new ReplyAuth[size];
		}
	};

	/**
	 * Must read in exactly the order writeToParcel writes. A new flag is appended at the end on
	 * both sides.
	 */
	public ReplyAuth(Parcel in) {
		this.add = in.readInt();
		this.delete = in.readInt();
		this.topSet = in.readInt();
		this.update = in.readInt();
		this.updateOwn = in.readInt();
		this.praise = in.readInt();
		this.choiceSet = in.readInt();
	}

}
