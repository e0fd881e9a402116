package com.elnoren.mobile.office;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.facedetection.bean.FaceInfo;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.study.account.AccountManager;

import org.apache.commons.io.FileUtils;

import java.io.File;

import attendance.statistics.DeptIdProvider;
import com.elnoren.mobile.office.apiresponse.CommonResponse;
import app.net.Resource2;
import app.book.util.SignUtils;
import app.common.util.StringUtils;
import app.image3.Base64Utils;
import app.lib.face.FileUploadStrategy;
import app.office.attendance.PunchRepository;
import app.punch.quick.ObjectUtils;
import app.punch.quick.TimeUtils;
import app.punch.quick.WifiUtils;

/**
 * Matches the collected face picture against the account's stored face image instead of uploading it.
 * Status 1: matched (rawData holds the picture as base64), 0: not matched (the checker retries),
 * 10001: no readable picture, other: server error (rawData holds the server message).
 */
public class FaceMatchImageUploader implements FileUploadStrategy {

    private final int funTag;
    private final String remoteImage;
    private final FaceInfo faceInfo;

    public FaceMatchImageUploader(int funTag, String remoteImage, FaceInfo faceInfo) {
        this.funTag = funTag;
        this.remoteImage = remoteImage;
        this.faceInfo = faceInfo;
    }

    @Override
    public LiveData<UploadResult> upload(CollectFile collectFile) {
        File file = collectFile == null || StringUtils.isEmpty(collectFile.getPath()) ? null : new File(collectFile.getPath());
        if (file == null || !file.isFile()) {
            MutableLiveData<UploadResult> liveData = new MutableLiveData<>();
            UploadResult result = new UploadResult();
            result.setStatus(10001);
            liveData.postValue(result);
            return liveData;
        }
        MediatorLiveData<UploadResult> liveData = new MediatorLiveData<>();
        final String base64;
        final ASQueryParams params;
        try {
            base64 = Base64Utils.encode(FileUtils.readFileToByteArray(file));
            params = buildQueryParams(base64);
        } catch (Throwable e) {
            UploadResult result = new UploadResult();
            result.setStatus(10002);
            result.setRawData(e.getMessage());
            liveData.postValue(result);
            return liveData;
        }
        final LiveData<Resource2<CommonResponse>> source = PunchRepository.getInstance().compareFace(params, remoteImage, base64);
        liveData.addSource(source, response -> {
            if (ObjectUtils.isNotNull(response) && response.isLoading()) {
                return;
            }
            liveData.removeSource(source);
            UploadResult result = new UploadResult();
            if (ObjectUtils.isNotNull(response) && ObjectUtils.isNotNull(response.data)
                    && ObjectUtils.isNotNull(response.data.getData())) {
                if (response.data.getData().getErrorCode() == 0) {
                    if (response.data.getData().getVerifyResult() == 1) {
                        result.setStatus(1);
                        result.setRawData(base64);
                    } else {
                        result.setStatus(0);
                        result.setRawData(response.data.getMsg());
                    }
                } else {
                    result.setStatus(response.data.getData().getErrorCode());
                    result.setRawData(response.data.getMsg());
                }
            } else {
                result.setStatus(10002);
            }
            liveData.setValue(result);
        });
        return liveData;
    }

    private ASQueryParams buildQueryParams(String base64) {
        ASQueryParams params = new ASQueryParams();
        params.setDateTime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        params.setDeptId(DeptIdProvider.getDeptId());
        params.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        String enc = "[datetime=" + params.getDateTime() + "]"
                + "[deptId=" + params.getDeptId() + "]"
                + "[image=" + base64 + "]"
                + (StringUtils.isEmpty(remoteImage) ? "" : "[remoteImage=" + remoteImage + "]")
                + "[sign=officeApp]"
                + "[uid=" + params.getUid() + "]"
                + WifiUtils.getSignSuffix();
        params.setEnc(SignUtils.sign(enc));
        return params;
    }
}
