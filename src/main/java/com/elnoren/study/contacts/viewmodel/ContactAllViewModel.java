/*
 * Exposes contact-directory queries to the UI by forwarding each call straight to
 * ContactsRepository, with no logic, caching or threading of its own. Most methods return the
 * repository's LiveData, which the caller observes for the answer. fetchPersonList and
 * fetchPersonPage instead return a Retrofit Response, so their callers get the result as the
 * return value. Arguments are passed on in the order received.
 */
package com.elnoren.study.contacts.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.gartetor.to.TData;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.to.TMsgList2;

import app.contacts.data.ContactsRepository;

import java.util.Map;

import retrofit2.Response;

/**
 * 通讯录 ViewModel
 *
 */
public class ContactAllViewModel extends AndroidViewModel {

    /**
     * Taken from ContactsRepository.getInstance when the ViewModel is created; every method below
     * delegates to this one reference.
     */
    public final ContactsRepository repository = ContactsRepository.getInstance();

    public ContactAllViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 查询部门启用状态
     * @param departmentId 部门ID
     * @return 部门状态信息
     */

    public LiveData<TMsg<String>> fetchDept(String departmentId){
       // Routes to the repository's postRecord, so the status lookup is whatever that call
       // performs; the department id is its only input.
       return repository.postRecord(departmentId);
    }

    /**
     * Sends an invitation message; the three arguments go to repository.sendInviteMsg in order.
     */
    public LiveData<TMsg<String>> sendInviteMsg(String uid,String phone,String email){
            return repository.sendInviteMsg(uid,phone,email);
    }

    /**
     * 查询部门配置信息
     * @return 部门配置信息
     */
    public LiveData<TData<CreateDeptData.Deptconfig>> fetchDeptConfig(String departmentId){
        return repository.getDeptConfig(departmentId);
    }

    /**
     * 查询状态
     * @return 状态
     */

    public LiveData<TMsg<String>> fetchWithParams(String url,Map<String,String>cParams){
        // The url and the params map are handed unchanged to updateRecord; nothing is checked or
        // added here.
        return repository.updateRecord(url,cParams);
    }

    /**
     * 查询部门配置信息
     * @return 部门配置信息
     */

    public LiveData<TData<CreateDeptData.Deptconfig>> fetchDeptConfigByPuid(String departmentId){
        // Same return type as fetchDeptConfig but served by getCreateDeptConfig. Despite the
        // method name, the value passed on is the departmentId argument.
        return repository.getCreateDeptConfig(departmentId);
    }


    /**
     * 查询子部门信息
     * @return 子部门数据
     */
    public LiveData<TMsgList2<ListContactsDepartmentInfo>> fetchSubDepartments(String departmentId,int uid){
        // Here uid is an int, unlike the String uid taken by the other lookups in this class.
        return repository.getCustomDepartments(departmentId,uid);
    }

    /**
     * 查询人员信息
     * @return 人员信息
     */

    public LiveData<TMsgList<ContactPersonInfo>> fetchPersons(String departmentId,String uid){
        return repository.searchDeptMembers(departmentId,uid);
    }

    /**
     * 通过部门查询人员信息
     * @return 人员信息
     */

    public LiveData<TMsgList<ContactPersonInfo>> fetchPersonsByDept(String departmentId, String uid,String title){
        return repository.searchUnitMembers(departmentId,uid,title);
    }
    /**
     * @param unitid 单位id
     * @param uid 人员id
     * @param offset 起始位置
     * @param number  查询条数
     * */

    public Response<TData<TList<ContactPersonInfo>>> fetchPersonList(String unitid,String uid,String offset,String number){
        // offset and number are strings and are passed unchanged. The result comes back as a
        // Response rather than LiveData, so the caller checks isSuccessful and reads body itself.
        return repository.fetchDeptMembersByOffset(unitid,uid,offset,number);
    }

    /**
     * 分页查询人员列表信息
     * @param departmentId 部门ID
     * @param achieveNumber 当前页的条数
     */

    public Response<TMsgList<ContactPersonInfo>> fetchPersonPage(String departmentId, String uid,
                                                                 String title, int achieveNumber){
        // achieveNumber goes to fetchDeptMembers as its last argument; like fetchPersonList, the
        // answer is a Response read directly by the caller.
        return repository.fetchDeptMembers(departmentId,uid,title,achieveNumber);
    }


    /**
     * 分页查询部门列表信息
     * @return 部门数据列表
     */
    public LiveData<TMsgList<ContactsDepartmentInfo>> fetchDepartmentPage( String unitId, String userId, int offset,
                                                               int limit, String title){
        return repository.getSubDepartments(unitId,userId,offset,limit,title);
    }

    /**
     * 分页查询人员列表信息
     * @param unitId 单位ID
     * @param offset 偏移量(开始查询的数据位置)
     * @param number 本次查询条数
     * @return 人员列表
     */
    public LiveData<TMsgList2<TList<ContactPersonInfo>>> fetchPersonPageList(String unitId, int offset,
                                                               int number){
        return repository.getDeptStudents(unitId,offset,number);
    }

    /**
     * 查询部门人员分页列表信息
     *
     * @param unitId        单位ID
     * @param deptId        部门ID
     * @param keyWord       关键字
     * @param offset        偏移量(开始查询的数据位置)
     * @param number        本次查询条数
     */
    public LiveData<TMsgList2<TList<ContactPersonInfo>>> fetchPersonPageByKeyword(String unitId, String deptId,
                                                                        String keyWord, int offset, int number,
                                                                        String includeDeptId){
        // includeDeptId, which the javadoc above does not cover, is forwarded as the last argument
        // to searchStudents.
        return repository.searchStudents(unitId,deptId,keyWord,offset,number,includeDeptId);
    }

    /**
     * 查询部门列表信息
     * @return 部门列表信息
     */

    public LiveData<TMsgList2<TList<ContactsDepartmentInfo>>> fetchDepartmentPageByKeyword(String unitId, String userId, String deptId,
                                                                                           String keyWord, int offset,
                                                                          String includeMySubDept){
        // Takes an offset but no page size; includeMySubDept is forwarded last to
        // getSchoolDepartments.
        return repository.getSchoolDepartments(unitId,userId,deptId,keyWord,offset,includeMySubDept);
    }



}
