package app.contacts.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.to.TMsgList2;

import app.base2.net.Resource2;

import java.util.Map;

import p.b_2;
import p.r.c_2;
import p.r.d_2;
import p.r.e_2;
import p.r.f_2;
import p.r.o_2;
import p.r.s_2;
import p.r.t_2;
import p.r.u;

/**
 * Contacts, roster, department, friend and person-group endpoints, given as paths relative to the
 * base URLs below.
 */
public interface ContactApi {

    String learnBaseUrl = "https://learn.example/";
    String contactsBaseUrl = "https://contacts.example/";
    String userBaseUrl = "https://user.example/";
    /**
     * This base uses http, unlike the others.
     */
    String ucBaseUrl = "http://uc.example/";
    String structureBaseUrl = "https://structure.example/";

    @f_2("apis/phone/roster/getuserunitlist")
    b_2<TMsgList<MultipleUnitsInfo>> getUserUnits(
            @t_2("userid") String userid
    );

    @e_2
    @o_2("apis/roster/searchRosterUser")
    b_2<TMsgList2<TList<ContactPersonInfo>>> searchRosterUsers(
            @d_2 Map<String, String> params
    );

    /**
     * The {url} segment is filled from url. name is marked encoded, so callers pass it already
     * encoded.
     */
    @o_2("apis/dept/{url}")
    LiveData<Resource2<TData<String>>> postDeptAction(
            @s_2("url") String url,
            @t_2(value = "name", encoded = true) String name,
            @u Map<String, String> params
    );

    @f_2("apis/dept/closeDeptIncode")
    b_2<TData<CreateDeptData.Deptconfig>> getCloseDeptCode(
            @t_2("deptid") String deptid
    );

    @o_2("apis/dept/getLastUpdatetimeInUnitDept")
    LiveData<Resource2<TData<String>>> getLastUpdateTimeInUnitDept(
            @t_2("fid") String fid,
            @t_2("puid") String puid
    );

    @f_2("apis/phone/user/getuserdepts")
    LiveData<Resource2<String>> getUserDepts(
            @t_2("fid") String fid,
            @t_2("userid") String userIds,
            @t_2("group") String groupId
    );

    @f_2("apis/friend/delUserFollowV2")
    LiveData<Resource2<TData<String>>> deleteUserFollow(
            @t_2("uid") String uid,
            @t_2("puid") String puid,
            @t_2("followedUid") String followedUid,
            @t_2("followedPuid") String followedPuid
    );

    @f_2("apis/service/sendInviteMsg")
    b_2<TMsg<String>> sendInviteMsg(
            @t_2("uid") String uid,
            @t_2("phone") String phone,
            @t_2("email") String email
    );

    /**
     * Paging values offset and limit travel as strings.
     */
    @f_2("apis/user/getperson")
    b_2<TDataList<String>> searchPersons(
            @t_2("fid") String fid,
            @t_2("keyword") String keyword,
            @t_2("group1") String group1,
            @t_2("group2") String group2,
            @t_2("group3") String group3,
            @t_2("group4") String group4,
            @t_2("group5") String group5,
            @t_2("offset") String offset,
            @t_2("limit") String limit
    );

    /**
     * Same path as searchPhoneUsers. Here extra query values come from params instead of a keyword
     * argument.
     */
    @f_2("apis/phone/user/getperson")
    b_2<TDataList<String>> getPhonePersons(
            @t_2("fid") String fid,
            @t_2("offset") String offset,
            @t_2("limit") String limit,
            @u Map<String, String> params
    );

    @e_2
    @o_2("apis/dept/deleteUserDept")
    b_2<TMsg<String>> deleteUserFromDept(
            @t_2("deptid") String deptid,
            @d_2 Map<String, String> params
    );

    @e_2
    @o_2("apis/dept/getChildDepts4Server")
    b_2<TMsgList<ContactsDepartmentInfo>> getChildDepts4Server(
            @d_2 Map<String, String> params
    );

    // 获取课友列表分页数据
    @f_2("v2apis/friend/getFollowers")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getFollowers(
            @t_2("isfollower") int isfollower,
            @t_2("topsign") int topsign,
            @t_2("page") int page,
            @t_2("pageSize") int pageSize
    );

    // 获取课友列表
    @f_2("v2apis/friend/getFollowers")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getFollowersWithPull(
            @t_2("isfollower") int isfollower,
            @t_2("topsign") int topsign,
            @t_2("page") int page,
            @t_2("pageSize") int pageSize,
            @t_2("isPull") int isPull
    );

    @f_2("apis/structure/getStructures")
    LiveData<Resource2<TDataListNew<MultipleUnitsInfo>>> getStructures(
            @t_2("fid") String fid,
            @t_2("puid") String puid
    );

    @f_2("apis/persongroup/getPersonUserGroup")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getPersonUserGroup(
            @t_2("tid") String tid,
            @t_2("puid") String puid,
            @t_2("page") int page,
            @t_2("pageSize") int pageSize
    );

    @f_2("apis/persongroup/getPersonGroup")
    LiveData<Resource2<TDataList<PersonGroup>>> getPersonGroups(
            @t_2("tid") String tid,
            @t_2("puid") String puid,
            @t_2("page") int page,
            @t_2("pageSize") int pageSize
    );

    @e_2
    @o_2("apis/persongroup/updatePersonGroupNorder")
    LiveData<Resource2<TData<String>>> updatePersonGroupOrder(
            @c_2("tid") String tid,
            @c_2("puid") String puid,
            @c_2("gids") String gids
    );

    @e_2
    @o_2("apis/persongroup/updatePersonGroup")
    LiveData<Resource2<TData<String>>> updatePersonGroup(
            @c_2("tid") String tid,
            @c_2("puid") String puid,
            @c_2("gid") String gid,
            @c_2("name") String name
    );

    @e_2
    @o_2("apis/persongroup/deletePersonGroup")
    LiveData<Resource2<TData<String>>> deletePersonGroup(
            @c_2("tid") String tid,
            @c_2("puid") String puid,
            @c_2("gid") String gid,
            @c_2("gids") String gids
    );

    @e_2
    @o_2("apis/persongroup/deleteUserFromPersonGroup")
    LiveData<Resource2<TDataList<String>>> deleteUsersFromPersonGroup(
            @c_2("tid") String tid,
            @c_2("puid") String puid,
            @c_2("gid") String gid,
            @c_2("tids") String tids,
            @c_2("puids") String puids
    );

    @e_2
    @o_2("apis/persongroup/changeUser2UserFriendGroup")
    LiveData<Resource2<TData<String>>> changeUserFriendGroup(
            @c_2("tid") String tid,
            @c_2("puid") String puid,
            @c_2("ogid") String ogid,
            @c_2("gid") String gid,
            @c_2("tids") String tids,
            @c_2("puids") String puids
    );

    @f_2("apis/user/getUser")
    LiveData<Resource2<TMsg<ContactPersonInfo>>> getUser(
            @t_2("myPuid") String myPuid,
            @t_2("puid") String puid,
            @t_2("uid") String uid
    );

    /**
     * Same path as getUsers4C, with an extra __cx_event query value.
     */
    @e_2
    @o_2("apis/user/getUsers4C")
    LiveData<Resource2<TDataListNew<ContactPersonInfo>>> getUsersByIds(
            @t_2("__cx_event") String cxEvent,
            @c_2("puid") String myPuid,
            @c_2("tuids") String tuids,
            @c_2("puids") String puids
    );

    @e_2
    @o_2("apis/persongroup/addUser2PersonGroupV2")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> addUsersToPersonGroup(
            @c_2("tid") String tid,
            @c_2("puid") String puid,
            @c_2("gid") String gid,
            @c_2("puids") String puids,
            @c_2("tids") String tids
    );

    @e_2
    @o_2("apis/friend/addUserFollow")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> addUserFollow(
            @c_2("uid") String uid,
            @c_2("puid") String puid,
            @c_2("followedUid") String followedUid,
            @c_2("followedPuid") String followedPuid,
            @c_2("gids") String gids,
            @c_2("alias") String alias
    );

    @e_2
    @o_2("v2apis/user/getUser4C")
    LiveData<Resource2<TMsgList<ContactPersonInfo>>> getUserForClient(
            @c_2("uid") String uid,
            @c_2("puid") String puid
    );

    @e_2
    @o_2("apis/persongroup/addPersonGroup")
    LiveData<Resource2<TData<PersonGroup>>> addPersonGroup(
            @c_2("tid") String tid,
            @c_2("puid") String puid,
            @c_2("name") String name
    );

    @f_2("apis/dept/createDeptIncode")
    b_2<TData<CreateDeptData.Deptconfig>> createDeptCode(
            @t_2("deptid") String id
    );

    @e_2
    @o_2("apis/dept/getDepts")
    b_2<TMsgList2<ListContactsDepartmentInfo>> getDepts(
              @d_2 Map<String, String> params
    );

    @f_2("apis/roster/getUserUnitList")
    LiveData<Resource2<TDataListNew<MultipleUnitsInfo>>> getUserUnitList(
            @t_2("puid") String puid
    );

    /**
     * Same path as getUsersByIds but without __cx_event. tuids and puids are each passed as one
     * string.
     */
    @e_2
    @o_2("apis/user/getUsers4C")
    LiveData<Resource2<TDataListNew<ContactPersonInfo>>> getUsers4C(
            @c_2("puid") String puid,
            @c_2("tuids") String tuids,
            @c_2("puids") String puids
    );

    /**
     * Same path as getPhonePersons, with the keyword as a fixed parameter.
     */
    @f_2("apis/phone/user/getperson")
    b_2<TDataList<String>> searchPhoneUsers(
            @t_2("fid") String fid,
            @t_2("keyword") String keyword,
            @t_2("offset") String offset,
            @t_2("limit") String limit
    );

    @e_2
    @o_2("apis/dept/getChildDepts4Client")
    b_2<TMsgList2<TList<ContactsDepartmentInfo>>> getChildDepts4Client(
            @d_2 Map<String, String> params
    );

    @e_2
    @o_2("apis/roster/getUsers")
    b_2<TMsgList<ContactPersonInfo>> getRosterUsers(
            @d_2 Map<String, String> params
    );

    /**
     * Same as getRosterUsers but under the v2apis prefix.
     */
    @e_2
    @o_2("v2apis/roster/getUsers")
    b_2<TMsgList<ContactPersonInfo>> getRosterUsersV2(
            @d_2 Map<String, String> params
    );

    @e_2
    @o_2("apis/roster/getUsers4Client")
    b_2<TData<TList<ContactPersonInfo>>> getRosterUsers4Client(
            @d_2 Map<String, String> params
    );

    @e_2
    @o_2("apis/user/getSubDeptUserInfinite")
    b_2<TMsgList2<TList<ContactPersonInfo>>> getSubDeptUsers(
            @d_2 Map<String, String> data
    );

    @f_2("apis/dept/deleteDept")
    b_2<TMsg<String>> deleteDept(
        @t_2("deptid") String deptid
    );
}
