/*
 * Shows a class's QR code in a dialog when the web page asks for it. handleShowDialog parses the
 * request and, for type 1, loads the class by its id through CourseLoader. The loaded class is
 * kept in the clazz field and passed to fetchQrCode, which requests the invitation code from the
 * data host and hands the result to showQrDialog. clazz, type and qrDialog are shared by these
 * steps, so the class must have loaded before the dialog or the activity-result handler reads it.
 * Both the class load and the code request are observed against the current fragment's lifecycle.
 */
package app.webapp.bridge2;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.net.ApiClient;
import app.net.Resource2;
import app.config.ApiHosts;
import app.course.CourseLoader;
import app.qrcode.QrCodeDialog;
import app.network.api.CourseApi;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 *
 * 教师端展示班级二维码
 */

@Protocol(name = "CLIENT_SHOW_CUSTOMER_DIALOG")
public class ClassQrProtocol extends BaseProtocol {

    public Activity activity;
    public Clazz clazz;
    /**
     * Also decides whether a newly built dialog shows its actions; they are hidden when type is 1.
     */
    public int type;// 1 展示二维码弹窗
    public QrCodeDialog qrDialog;
    /**
     * Request code for the class editing screen, matched again in onActivityResult.
     */
    public static final int REQUEST_CREATE_CLASS = 37640;

    public ClassQrProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
    }

    @Override
    public void handleData(String data) {
        handleShowDialog(data);
    }


    /**
     * cpi is the clazzId read from the request; a null class from the loader ends the chain with
     * no dialog.
     */
    private void queryClazz(String cpi) {
        CourseLoader.loadClazz(activity,cpi,getFragment(),new Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz clazz) {
                if (clazz==null) return;
                // Stored before fetching because showQrDialog and onActivityResult read the class
                // from this field rather than from their arguments.
                ClassQrProtocol.this.clazz = clazz;
                fetchQrCode(clazz);
            }
        });
    }

    /**
     * Takes the first element of the response's data array and maps it to CourseQrCode with Gson;
     * empty input, a missing or empty array, or a JSONException gives null.
     */
    private CourseQrCode parseQrCode(String s) {
        if (StringUtils3.isEmpty(s)) return null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray data = jsonObject.optJSONArray("data");
            if (data != null && data.length() > 0) {
                return GsonProvider.get().fromJson(("" + data.get(0)), CourseQrCode.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    private void handleShowDialog(String data) {
        try {
            // Blank input returns before any parsing or loading.
            if (StringUtils3.isBlank(data)) return;
            JSONObject jsonObject = new JSONObject(data);
            // optInt gives 0 when type is missing, which matches no branch, so nothing is loaded.
            this.type = jsonObject.optInt("type");
            String clazzId = null;
            if (type == 1) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                // When the request has no data object, dataObj is null and this call throws; the
                // broad catch below prints it, so no class is loaded.
                clazzId = dataObj.optString("clazzId");
                queryClazz(clazzId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void fetchQrCode(Clazz clazz){
        // Requests the invitation code for the class's course id and class id from the data host
        // and observes the returned live data against the fragment.
        ApiClient.newBuilder().setModeAndUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.DATA_HOST)
                .create(CourseApi.class)
                .getInvitationCode(clazz.courseid,clazz.id,"")
                .observe(getFragment(), new Observer<Resource2<DataModel<CourseQrCode>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DataModel<CourseQrCode>> dataModelResource2) {
                        // Loading emissions are ignored. A successful result with a body opens the
                        // dialog, a failed one shows its error, and a successful one without a
                        // body does nothing.
                        if (!dataModelResource2.isLoading()){
                            if (dataModelResource2.isSuccess()){
                                if (dataModelResource2.data!=null){
                                    showQrDialog(clazz.course,dataModelResource2.data.getData());
                                }
                            }else {
                                dataModelResource2.showError();
                            }
                        }
                    }
                });
    }

    /**
     * A null QR code shows nothing and leaves any existing dialog untouched.
     */
    private void showQrDialog(Course course, CourseQrCode qrCode) {
        if (qrCode != null) {
            // An existing hidden dialog is reused; its class, QR code and course are refreshed,
            // while its actions stay from the first fetch.
            if (qrDialog != null && !qrDialog.isShowing()) {
                qrDialog.setQrCode(qrCode);
                qrDialog.setClazzId(clazz.id);
                qrDialog.setClazzName(clazz.name);
                qrDialog.setCourseName(course.name);
                qrDialog.setCourse(course);
                qrDialog.show();
                return;
            }
            // A new dialog is built when none exists yet or when the previous one is still
            // showing.
            qrDialog = new QrCodeDialog(activity);
            qrDialog.setQrCode(qrCode);
            qrDialog.setClazzId(clazz.id);
            qrDialog.setClazzName(clazz.name);
            qrDialog.setCourseName(course.name);
            qrDialog.setCourse(course);
            // type is always 1 here, because handleShowDialog acts on no other value, so new
            // dialogs open with their actions hidden.
            qrDialog.setShowActions(type != 1);
            qrDialog.show();
        }
    }

    private void openEditClassActivity(String ruid, Course course, Clazz clazz) {
        Intent intent = new Intent(activity, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("clazzid", clazz.id);
        bundle.putString("clazzname", clazz.name);
        bundle.putString("title", activity.getString(R.string.teacher_class_name));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_CLASS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the class editing request that carries data is handled.
        if (requestCode == REQUEST_CREATE_CLASS && resultCode == Activity.RESULT_OK && data != null) {
            String clazzId = data.getStringExtra("clazzid");
            String clazzName = data.getStringExtra("clazzid");
            if (!StringUtils3.isBlank(clazzName)) {
                // The update applies only when the returned id matches the stored class; the new
                // name is then written to it and pushed to the existing dialog.
                if (StringUtils3.isEqual(clazzId, clazz.id)) {
                    clazz.name = clazzName;
                    qrDialog.setClazzId(clazz.id);
                    qrDialog.setClazzName(clazz.name);
                }
            }
        }
    }
}
