/*
 * Prepares and opens the image comparison screen. buildImageItems puts a chosen image first and
 * the remaining images after it. start passes such a list to ImageCompareActivity.
 */
package app.imagecompare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.imagecompare.ImageCompareActivity;
import com.elnoren.mobile.imagecompare.model.ImageItem;

import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class ImageCompareLauncher {

    public static void start(FragmentActivity context,
                             ArrayList<ImageItem> imageItems, int initialPos) {
        // The list travels under the "imageList" extra as a Parcelable list, so the order of
        // imageItems decides what the screen receives first.
        Intent intent = new Intent(context, ImageCompareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("imageList", imageItems);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    // The image at the given index (or the first one) goes first, followed by the rest.
    public static ArrayList<ImageItem> buildImageItems(List<String> strList, List<TopicImage> topicImages, int index) {
        ArrayList<ImageItem> resultList = new ArrayList<>();
        String headImgPath = "";
        List<ImageItem> otherList = new ArrayList<>();
        // Path strings take precedence. topicImages are read only when strList is null or empty.
        if (strList != null && !strList.isEmpty()) {
            // An index past the end falls back to the first element. For example, index 5 with
            // three paths picks the first path.
            headImgPath = strList.size() >  index ? strList.get(index) : strList.get(0);
            for (String s : strList) {
                // Compares strings by value, so every duplicate of the head path is dropped too.
                // For example, [a, b, a] with index 0 gives [a, b].
                if (!StringUtils3.isEqual(s, headImgPath)) {
                    ImageItem item = new ImageItem();
                    item.setImageUrl(s);
                    otherList.add(item);
                }
            }
        } else if (topicImages != null && !topicImages.isEmpty()) {
            TopicImage topicImage = topicImages.size() > index ? topicImages.get(index) : topicImages.get(0);
            if (topicImage != null) {
                headImgPath = topicImage.getImgUrl();
            }
            for (TopicImage image : topicImages) {
                // Compares by reference here, so a distinct TopicImage with the same URL is kept.
                if (image == topicImage) continue;
                ImageItem item = new ImageItem();
                item.setImageUrl(image.getImgUrl());
                otherList.add(item);
            }
        }
        // A head item is always added, so when both lists are empty the result is one item with an
        // empty path.
        ImageItem headImg = new ImageItem();
        headImg.setImageUrl(headImgPath);
        resultList.add(headImg);
        resultList.addAll(otherList);
        return resultList;
    }
}
