/*
 * Describes one highlight or note on a page: page type and number, note type, color, start and end
 * coordinates, note text, the image size and time it was made in, its XML elements, the rectangles
 * it covers and the tag rectangle that is tapped. Instances order by startY through compareTo.
 * sortBoxes puts the covered rectangles into line-then-left order, and dealBoxesSpace sorts them
 * and returns enlarged copies for drawing.
 */
package com.elnoren.reader.document;

import android.graphics.RectF;

import java.util.Arrays;
import java.util.Comparator;

import org.w3c.dom.Element;

public class HighLightInfo implements Comparable<HighLightInfo>{
	public int pageType;
	/** 加这个主要用于排序 */
	public int pageNo;
	public int noteType;
	/** 笔记的位置 */
	public float startX, startY, endX, endY;
	public int color;
	/** 当前的高亮关联的笔记文字*/
	public String noteText;
	/** 高亮的时候所在的位图的宽度*/
	public int imgWidth;
	/** 高亮时候的高度*/
	public int imgHeight;
	/** 高亮时候的时间*/
	public long dateTime;
	public Element mXmlSelf;
	public Element mXmlParent;
	
	/** 标注的高亮区域，例如选中，批注，划线等区域 */
	public RectF[] boxes;
	/** 标注被点击的标签区域 */
	public RectF noteTagRect;
	/** 标注的提示文本 */
	public String tipText;

	@Override
	public String toString() {
		return "HighLightInfo [pageType=" + pageType + ", pageNo=" + pageNo
				+ ", noteType=" + noteType + ", startX=" + startX + ", startY="
				+ startY + ", endX=" + endX + ", endY=" + endY + ", color="
				+ color + ", noteText=" + noteText + ", imgWidth=" + imgWidth
				+ ", imgHeight=" + imgHeight + ", mXmlSelf=" + mXmlSelf
				+ ", mXmlParent=" + mXmlParent + ", boxes="
				+ Arrays.toString(boxes) + ", noteTagRect=" + noteTagRect
				+ ", tipText=" + tipText + "]";
	}

	@Override
	public int compareTo(HighLightInfo another) {
		// The float difference is truncated to int, so startY values less than 1 apart compare
		// equal, e.g. 10.9 against 10.2 gives 0.
		return (int) (this.startY - another.startY);
	}

	/**
	 * 按照Y轴排序，如果相等则按照X轴排序，如果X轴也相等则不排序
	 */
	public void sortBoxes(){
		if(boxes == null) return;
		Comparator<RectF> comparator = new Comparator<RectF>() {
			@Override
			public int compare(RectF lhs, RectF rhs) {
				// Boxes whose vertical ranges overlap count as one line and are ordered by left
				// edge; for example top 0 bottom 20 and top 15 bottom 35 overlap, so only their
				// left values decide.
				if(lhs.bottom < rhs.top)
					return -1;
				else if(rhs.bottom < lhs.top)
					return 1;
				else
					return Float.compare(lhs.left, rhs.left);
			}
		};
		Arrays.sort(boxes, comparator);
	}

	/**
	 * 返回向四周各扩展margin后的区域副本，margin小于1时按10处理
	 * @param margin 扩展的距离
	 */
	public RectF[] dealBoxesSpace(int margin){
		// Sorting happens in place on the stored boxes; a null or empty array is returned
		// unchanged.
		sortBoxes();
		if(boxes == null || boxes.length < 1){return boxes;}

		if(margin < 1) margin = 10;

		RectF[] rectFs = new RectF[boxes.length];

		/** 1.修改rectf区域 使之文字顶部能够露出来*/
		for(int i = 0; i < boxes.length; i++){
			// Works on copies so the stored boxes keep their size; margin 5 turns (10,10,50,30)
			// into (5,5,55,35).
			rectFs[i] = new RectF(boxes[i]);
			rectFs[i].top -= margin;
			rectFs[i].left -= margin;
			rectFs[i].right += margin;
			rectFs[i].bottom += margin;
		}

		return rectFs;
	}
}
