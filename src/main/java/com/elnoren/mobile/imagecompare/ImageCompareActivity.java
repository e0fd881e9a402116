/*
 * Runs a screen where the user picks up to two images from a horizontal strip to compare side by
 * side, and mirrors each pick to a cast screen. Images come from the launching intent and from a
 * picker helper. Both sources end up in the view model's list, which the adapter, the two slots
 * and the viewer all share. The adapter's selection callback fills or clears slot 1 and slot 2 in
 * the view model, loads or clears the matching views, and sends an open or cancel JSON command
 * through the cast manager. The picker opens once when the window first gains focus, and back
 * sends a close command after the default back handling.
 */
package com.elnoren.mobile.imagecompare;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.imagecompare.model.ImageItem;
import com.elnoren.mobile.imagecompare.viewmodel.ImageCompareViewModel;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastImageController;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.study.screencast.cast.ScreenCastManager;
import app.base.lifecycle.BaseActivity;
import app.main.base.statusbar.StatusBarUtil;
import app.base2.util.StringUtils2;
import app.imagecompare.ImagePickerHelper;
import app.imagecompare.ImageCompareAdapter;
import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class ImageCompareActivity extends BaseActivity{
    /**
     * Passed to the picker helper when it is created, so its parseResult can recognise these codes
     * in onActivityResult.
     */
    public static final int REQUEST_CODE_ONE=65328;
    public static final int REQUEST_CODE_TWO=65329;
    public CToolbar toolbar;
    public TextView textView1;
    public ImageView imageView1;
    public ImageView imageView2;
    public TextView textView2;
    public ScreenCastImageController screenCastController;
    public RecyclerView imageRecycler;
    public ImageCompareAdapter imageAdapter;
    public ImagePickerHelper picker;
    public NBSTraceUnit traceUnit;
    /**
     * Set to true in every onCreate, including recreation, and cleared after the first focus gain,
     * so the picker opens automatically only once per creation.
     */
    public boolean needsPicker=false;
    /**
     * Maps cast-controller gestures to cast manager operation modes. A tap on option index 2 sets
     * mode 1 and a long press on it sets mode 2. Any other index, and the end of a drag, reset the
     * mode to 0.
     */
    public ScreenCastImageController.OptionListener screenCastListener = new ScreenCastImageController.OptionListener() {
        @Override
        public void onDragEnd() {
            ScreenCastManager.getInstance().setOperationMode(0);
        }

        @Override
        public void onCompare() {

        }

        @Override
        public void onZoomIn() {

        }

        @Override
        public void onZoomOut() {

        }

        @Override
        public void onRotate() {

        }

        @Override
        public void onOptionTap(int index) {
            if (index == 2) {
                ScreenCastManager.getInstance().setOperationMode(1);
            } else {
                ScreenCastManager.getInstance().setOperationMode(0);
            }
        }

        @Override
        public void onOptionLongPress(int index) {
            if (index == 2) {
                ScreenCastManager.getInstance().setOperationMode(2);
            } else {
                ScreenCastManager.getInstance().setOperationMode(0);
            }
        }
    };
    public View.OnClickListener slotClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            v.getId();
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * Tells the buttons apart by identity against the toolbar's left action and second right
     * action. A click on any other toolbar view is ignored.
     */
    public CToolbar.OnActionClickListener toolbarListener=new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view==toolbar.getLeftAction()){
                onBackPressed();
            } else if (view==toolbar.getRightAction2()) {
                showPicker();
            }
        }
    };
    public ImageCompareViewModel viewModel;
    /**
     * Casts each picked element to DalneTiaFile1 and wraps its preview URL in a new ImageItem,
     * keeping the order. These items get no position here; the adapter callback sets it when one
     * is clicked.
     */
    public Observer<List<Object>> pickerObserver=new Observer<List<Object>>() {
        @Override
        public void onChanged(@Nullable List<Object> dalneTiaFiles) {
            List<ImageItem> images=new ArrayList<>();
            for (int i=0,C=dalneTiaFiles.size();i<C;i++){
                DalneTiaFile1 file= (DalneTiaFile1) dalneTiaFiles.get(i);
                String url=file.getPreviewUrl();
                ImageItem image=new ImageItem();
                image.setImageUrl(url);
                images.add(image);
            }
            appendImages(images);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ImageCompareActivity.class.getName());
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(getWindow(), Color.BLACK,false);
        setContentView(R.layout.layout_image_compare);
        // The view model outlives configuration changes, so its image list and slot choices
        // survive recreation. initImageList relies on this to tell a first start from a restore.
        viewModel= ViewModelProviders.of(this).get(ImageCompareViewModel.class);
        needsPicker=true;
        // The order matters: initViews finds the recycler, slots and cast controller that
        // initImageList and initScreenCast then use.
        initViews();
        initImageList();
        initScreenCast();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 显示选择器
     */
    private void showPicker(){
        // The helper is created lazily, only once, and registers pickerObserver and both request
        // codes. Later calls only reopen its menu anchored at the toolbar. onActivityResult skips
        // parsing until this has run.
        if (picker==null){
            picker=ImagePickerHelper.newInstance().showMenu(this,REQUEST_CODE_ONE,REQUEST_CODE_TWO,pickerObserver);
        }
        picker.showMenuAt(toolbar);
    }

    private void initViews(){
        toolbar=findViewById(R.id.top_bar);
        toolbar.getLeftAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_img_back,0,0,0);
        toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_image_add,0);
        toolbar.getBottomLine().setVisibility(View.GONE);
        toolbar.getRightAction2().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);
        imageView1= (ImageView) findViewById(R.id.iv_item1);
        textView1= (TextView) findViewById(R.id.tv_item1);
        imageView2= (ImageView) findViewById(R.id.iv_item2);
        textView2= (TextView) findViewById(R.id.tv_item2);
        imageView1.setOnClickListener(slotClickListener);
        imageView2.setOnClickListener(slotClickListener);
        imageRecycler= (RecyclerView) findViewById(R.id.rv_images);
        imageRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        screenCastController = (ScreenCastImageController) findViewById(R.id.screen_control);
        // Hidden by default; initScreenCast shows it only for the matching cast type.
        screenCastController.setVisibility(View.GONE);
    }

    private void initScreenCast() {
        // Only when the cast type is 1 is the controller shown in compare mode, with its drag
        // controls hidden and gestures routed to screenCastListener.
        if (ClassCastScreenManager.getInstance().getCastType() == 1) {
            screenCastController.setCompare(true);
            screenCastController.hideDragControls();
            screenCastController.setOnOptionListener(screenCastListener);
            screenCastController.setVisibility(View.VISIBLE);
        }
    }

    private void initImageList(){
        // Images passed in the intent fill the view model's still empty list, so the list stays the
        // single source for the adapter, the slots and the image viewer. Each item's position is
        // rewritten to its index, e.g. three images get positions 0, 1 and 2, which the viewer
        // later uses as the start index.
        List<ImageItem> imageList=getIntent().getParcelableArrayListExtra("imageList");
        List<ImageItem> data=viewModel.getImageList();
        // An empty view model list means this is the first start, so intent images are copied in.
        // A non-empty list means recreation, so the intent is not re-applied and the images are
        // not duplicated.
        if (imageList!=null&&!imageList.isEmpty()&&data.isEmpty()) {//初始图片列表
            data.addAll(imageList);
            for (int i=0,C=data.size();i<C;i++){
                data.get(i).setPosition(i);
            }
            // The first image always fills slot 1 and is sent as screen position 1. With a single
            // image, slot 2 stays empty.
            data.get(0).setSelected(true);
            viewModel.setFirstImage(data.get(0));
            sendMessage1(buildOpenJson(data.get(0),1));
            loadItemInto(data.get(0),imageView1,textView1);
            if (data.size()>1){
                data.get(1).setSelected(true);
                viewModel.setSecondImage(data.get(1));
                loadItemInto(data.get(1),imageView2,textView2);
                //首次打开分屏则把图片1和图片2发到屏幕
                sendMessage1(buildOpenJson(data.get(1),2));
            }
        } else {//重建时由保留的已选项恢复图片1和图片2
            if (viewModel.getFirstImage()!=null){
                loadItemInto(viewModel.getFirstImage(),imageView1,textView1);
            }
            if (viewModel.getSecondImage()!=null){
                loadItemInto(viewModel.getSecondImage(),imageView2,textView2);
            }
        }
        // The adapter gets the same list object the view model holds, so appendImages only has to
        // add to it and notify.
        imageAdapter=new ImageCompareAdapter(this,data);
        imageAdapter.setListener(new ImageCompareAdapter.SelectionListener() {
            @Override
            public void onItemSelected(int postion, ImageItem item) {
                // Records the clicked index on the item, which covers images appended from the
                // picker that never received a position in initImageList.
                item.setPosition(postion);
                // A selected item that is in neither slot changes nothing. Deselecting frees its
                // slot and sends a cancel for that slot number. The listener never changes
                // isSelected itself.
                if (item.isSelected()) {//点击时已选中该项
                    if (item==getViewModel().getFirstImage()){//该项是已选项图片1
                        getViewModel().setFirstImage(null);
                        sendMessage1(buildCancelJson(1));
                        clearSlot(getImageView1(),getTextView1());
                    } else if (item==getViewModel().getSecondImage())//该项是已选项图片2
                    {
                        getViewModel().setSecondImage(null);
                        sendMessage1(buildCancelJson(2));
                        clearSlot(getImageView2(),getTextView2());
                    }
                } else {//点击时未选中该项
                    // An unselected item goes to slot 1 if it is free, otherwise to slot 2. When
                    // both slots are full, the click does nothing.
                    if (getViewModel().getFirstImage()==null){//图片1为空
                        getViewModel().setFirstImage(item);
                        sendMessage1(buildOpenJson(item,1));
                        loadItemInto(item,getImageView1(),getTextView1());
                    } else if (getViewModel().getSecondImage()==null){//图片2为空
                        getViewModel().setSecondImage(item);
                        sendMessage1(buildOpenJson(item,2));
                        loadItemInto(item,getImageView2(),getTextView2());
                    }
                }
            }

            @Override
            public int getSelectMode() {
                // Reports how many slots the view model counts as selected.
                return getViewModel().getSelectedCount();
            }
        });
        imageRecycler.setAdapter(imageAdapter);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ImageCompareActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ImageCompareActivity.class.getName());
        super.onStop();
    }

    /**
     * 打开图片浏览器
     * @param position 0：图片1，1：图片2
     */
    private void openImageViewer(int position) {
        //没有已选项，直接忽略
        if (viewModel.getSecondImage()==null&&viewModel.getFirstImage()==null){
            return;
        }
        // The slot number picks the item, and the viewer gets every image URL in list order. The
        // item's position is used as the start index, so it must equal the item's index in the
        // list.
        ImageItem target;
        if (position==0){//点击的是图片1
            target=viewModel.getFirstImage();
        } else {//点击的是图片2
            target=viewModel.getSecondImage();
        }
        if (StringUtils2.isEmpty(target.getImageUrl())){//点击一个空项，忽略
            return;
        }
        List<String> data=new ArrayList<>();
        for (ImageItem image:viewModel.getImageList()){
            data.add(image.getImageUrl());
        }
        TopicImageViewerActivity.startWithUrlsCompare(this,data,target.getPosition(),true,false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ImageCompareActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ImageCompareActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The picker opens on the first focus gain rather than in onCreate. Clearing the flag
        // stops later focus changes, such as returning from another activity, from reopening it.
        if (hasFocus&&needsPicker){
            showPicker();//窗口获得焦点，加载选择器
            needsPicker=false;//一次生效
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are parsed only once the picker exists. Each result is observed with this
        // activity as lifecycle owner, and the items are appended when they arrive.
        if (picker!=null){
            picker.parseResult(this,requestCode,resultCode,data).observe(this, new Observer<List<ImageItem>>() {
                @Override
                public void onChanged(@Nullable List<ImageItem> imageItems) {
                    appendImages(imageItems);
                }
            });
        }
    }

    /**
     * 加载图片
     */
    private void loadItemInto(ImageItem item,ImageView imageView,TextView textView){
        loadImage(item, imageView, textView);
    }

    /**
     * 追加显示图片集
     */
    private void appendImages(List<ImageItem> images){
        // Null or empty results are ignored. Otherwise the items are added to the shared list and
        // the whole adapter is refreshed.
        if (images!=null&&!images.isEmpty()){
            viewModel.getImageList().addAll(images);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 打开分屏：把指定图片发到屏幕
     */
    private HashMap<String,Object> buildOpenJson(ImageItem imageItem,int position){
        HashMap<String, Object> hashMap = new HashMap<>();
        JSONObject arg1= new JSONObject();
        JSONObject arg2= new JSONObject();
        try{
            arg1.put("position",position);
            arg1.put("imageSrcUrl",imageItem.getImageUrl());
            arg2.put("cmd","openImageCompareScreen");
            arg2.put("content", arg1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String data = NBSJSONObjectInstrumentation.toString(arg2);
        hashMap.put("data", data);
        return hashMap;
    }
    /**
     * 关闭分屏
     * @param imageItem 可为空，为空时不带图片地址
     */
    private HashMap<String,Object> buildCloseJson(ImageItem imageItem,int position){
        HashMap<String, Object> hashMap = new HashMap<>();
        JSONObject arg1= new JSONObject();
        JSONObject arg2= new JSONObject();
        try{
            arg1.put("position", position);
            if (imageItem!=null) {
                arg1.put("imageSrcUrl", imageItem.getImageUrl());
            }
            arg2.put("cmd","closeImageCompareScreen");
            arg2.put("content", arg1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String data = NBSJSONObjectInstrumentation.toString(arg2);
        hashMap.put("data", data);
        return hashMap;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The close command is sent after the default back handling has run.
        sendMessage1(buildCloseJson(null,1));
    }

    /**
     * 取消分屏
     * @param position 1：取消图1，2：取消图2
     */
    private HashMap<String,Object> buildCancelJson(int position){
        HashMap<String, Object> hashMap = new HashMap<>();
        JSONObject arg1= new JSONObject();
        JSONObject arg2= new JSONObject();
        try{
            arg1.put("position", position);
            arg2.put("cmd","cancleOneImageCompare");
            arg2.put("content", arg1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String data = NBSJSONObjectInstrumentation.toString(arg2);
        hashMap.put("data", data);
        return hashMap;

    }
    /**
     * Every open, cancel and close command goes out through the cast screen manager singleton.
     */
    private void sendMessage1(HashMap<String, Object> stringObjectHashMap) {
        ClassCastScreenManager.getInstance().sendMessage(stringObjectHashMap);
    }
    private void clearSlot(ImageView imageView,TextView textView){
        // Reverses loadImage: it drops the drawable and hides the image, so the slot's placeholder
        // text shows again.
        imageView.setImageResource(0);
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
    }

    private void loadImage(ImageItem imageItem,ImageView imageView,TextView textView){
        String path=imageItem.getImageUrl();
        if (!path.startsWith("http://")&&!path.startsWith("https://")){
            if (!imageItem.getImageUrl().startsWith("file://")){
                path="file://"+imageItem.getImageUrl();
            } else {
                path=imageItem.getImageUrl();
            }
        }
        // bg_img_default is passed to the loader along with the path and target view. Afterwards
        // the image is shown and the slot's text is hidden.
        CommonUtils2.loadImage(this,path,imageView,R.drawable.bg_img_default);
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
    }

    /**
     * These accessors let the anonymous selection listener in initImageList reach the activity's
     * view model and slot views.
     */
    private ImageCompareViewModel getViewModel(){
        return viewModel;
    }

    private ImageView getImageView1(){
        return imageView1;
    }

    private TextView getTextView1(){
        return textView1;
    }

    private ImageView getImageView2(){
        return imageView2;
    }

    private TextView getTextView2(){
        return textView2;
    }


}
