/*
 * Records fixed analytics events for the messaging screens: each static method passes one
 * hard-coded event id and one label to EventRecorder.saveUserEvent. The Application comes from the
 * AppLifecycleManager singleton at call time. The timestamp is System.currentTimeMillis() read
 * when the method runs, so it marks the user action only if the caller invokes the method at that
 * moment. The methods share no state and need no call order, and calling one twice records two
 * events. Labels are hyphen-joined paths from the top screen down to the action, for example
 * 消息-收件箱-审批-选中-移动 (messages, inbox, approval, selected, move).
 */
package app.event.report;

import app.analytics.EventRecorder;
import app.base.lifecycle.AppLifecycleManager;

/**
 * The methods are not in numeric order of their ids, so find or add one by searching for its id
 * rather than by its position in the class.
 */
public class EventReporter {

	/**
	 * Java evaluates arguments left to right, so the singleton lookup and getApplication run
	 * before the clock is read. If getInstance() returned null, the call would throw a
	 * NullPointerException before anything is recorded.
	 */
	public static void reportEvent2095() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2095", "消息-收件箱-审批-选中-移动", System.currentTimeMillis());
	}

	public static void reportEvent2094() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2094", "消息-收件箱-审批-选中-取消置顶", System.currentTimeMillis());
	}

	/**
	 * 2091 sits under 消息-审批, while 2092 to 2097 use the longer inbox path 消息-收件箱-审批. The search
	 * event and the selection events therefore carry different label prefixes.
	 */
	public static void reportEvent2091() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2091", "消息-审批-搜索", System.currentTimeMillis());
	}

	public static void reportEvent2093() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2093", "消息-收件箱-审批-选中-置顶", System.currentTimeMillis());
	}

	public static void reportEvent2096() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2096", "消息-收件箱-审批-选中-标记未读", System.currentTimeMillis());
	}

	/**
	 * The draft-box group spans 2042 to 2046. 2042 is the screen itself, and the other labels
	 * extend it by one or two segments, such as -清空 (clear) for 2044 or -选中-删除 (selected, delete)
	 * for 2046.
	 */
	public static void reportEvent2042() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2042", "消息-收件箱-全部-草稿箱", System.currentTimeMillis());
	}

	public static void reportEvent2044() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2044", "消息-收件箱-全部-草稿箱-清空", System.currentTimeMillis());
	}

	public static void reportEvent2046() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2046", "消息-收件箱-全部-草稿箱-选中-删除", System.currentTimeMillis());
	}

	public static void reportEvent2043() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2043", "消息-收件箱-全部-草稿箱-搜索", System.currentTimeMillis());
	}

	public static void reportEvent2045() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2045", "消息-收件箱-全部-草稿箱-选中", System.currentTimeMillis());
	}

	/**
	 * The sent-items group uses 2047 to 2054, with 2049 as the selection and 2050 to 2053 as
	 * actions on that selection. A new selection action therefore needs a label starting with
	 * 消息-收件箱-全部-我发出的-选中.
	 */
	public static void reportEvent2047() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2047", "消息-收件箱-全部-我发出的", System.currentTimeMillis());
	}

	public static void reportEvent2049() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2049", "消息-收件箱-全部-我发出的-选中", System.currentTimeMillis());
	}

	public static void reportEvent2053() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2053", "消息-收件箱-全部-我发出的-选中-删除", System.currentTimeMillis());
	}

	public static void reportEvent2051() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2051", "消息-收件箱-全部-我发出的-选中-取消置顶", System.currentTimeMillis());
	}

	public static void reportEvent2048() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2048", "消息-收件箱-全部-我发出的-搜索", System.currentTimeMillis());
	}

	public static void reportEvent2050() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2050", "消息-收件箱-全部-我发出的-选中-置顶", System.currentTimeMillis());
	}

	public static void reportEvent2052() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2052", "消息-收件箱-全部-我发出的-选中-撤回", System.currentTimeMillis());
	}

	/**
	 * 2054 and 2064 both end in 写站内信函 (write in-site letter) but sit under different parents, 我发出的
	 * and 全部, so they are two separate events. The compose-screen steps 2055 to 2063 all extend
	 * the 2054 label.
	 */
	public static void reportEvent2054() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2054", "消息-收件箱-全部-我发出的-写站内信函", System.currentTimeMillis());
	}

	/**
	 * The notification group is 2076 for the screen and 2084 for a selection. 2085 to 2089 are
	 * pin, unpin, move, mark unread and delete on that selection.
	 */
	public static void reportEvent2076() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2076", "消息-收件箱-通知", System.currentTimeMillis());
	}

	public static void reportEvent2084() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2084", "消息-收件箱-通知-选中", System.currentTimeMillis());
	}

	public static void reportEvent2089() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2089", "消息-收件箱-通知-选中-删除", System.currentTimeMillis());
	}

	public static void reportEvent2087() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2087", "消息-收件箱-通知-选中-移动", System.currentTimeMillis());
	}

	public static void reportEvent2086() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2086", "消息-收件箱-通知-选中-取消置顶", System.currentTimeMillis());
	}

	public static void reportEvent2085() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2085", "消息-收件箱-通知-选中-置顶", System.currentTimeMillis());
	}

	/**
	 * 2121 and 2122 sit directly under the root 消息, with no inbox segment between.
	 */
	public static void reportEvent2121() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2121", "消息-日程", System.currentTimeMillis());
	}

	public static void reportEvent2122() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2122", "消息-待办事项", System.currentTimeMillis());
	}

	/**
	 * 2111 is the save step after 2110, which records entering the group chat name. Both extend
	 * the 2109 label 消息-新建群聊.
	 */
	public static void reportEvent2111() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2111", "消息-新建群聊-输入群聊名称-保存", System.currentTimeMillis());
	}

	public static void reportEvent2098() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2098", "消息-收件箱-未读", System.currentTimeMillis());
	}

	public static void reportEvent2088() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2088", "消息-收件箱-通知-选中-标记未读", System.currentTimeMillis());
	}

	/**
	 * System-message labels split into two branches: 2100 (回复我的, replies to me) is the parent of
	 * 2101 to 2103, and 2104 (验证消息, verification) is the parent of 2105, 2107 and 2108.
	 */
	public static void reportEvent2102() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2102", "消息-系统消息-回复我的-笔记", System.currentTimeMillis());
	}

	public static void reportEvent2105() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2105", "消息-系统消息-验证消息-清空", System.currentTimeMillis());
	}

	public static void reportEvent2103() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2103", "消息-系统消息-回复我的-小组话题", System.currentTimeMillis());
	}

	public static void reportEvent2040() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2040", "消息-通讯录-新建团队", System.currentTimeMillis());
	}

	public static void reportEvent2101() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2101", "消息-系统消息-回复我的-新收到的赞", System.currentTimeMillis());
	}

	public static void reportEvent2038() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2038", "消息-通讯录-关注我的", System.currentTimeMillis());
	}

	public static void reportEvent2107() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2107", "消息-系统消息-验证消息-选中-同意", System.currentTimeMillis());
	}

	public static void reportEvent2036() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2036", "消息-通讯录-我关注的", System.currentTimeMillis());
	}

	public static void reportEvent2108() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2108", "消息-系统消息-验证消息-选中-拒绝", System.currentTimeMillis());
	}

	public static void reportEvent2112() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2112", "消息-新建群聊-添加成员", System.currentTimeMillis());
	}

	/**
	 * 2060 records going back from the compose screen, and 2061, 2062 and 2063 record the choices
	 * that follow: discard, save as draft, cancel. These are separate calls, so a back-then-choose
	 * flow records two events only if the caller makes both calls.
	 */
	public static void reportEvent2060() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2060", "消息-收件箱-全部-我发出的-写站内信函-返回", System.currentTimeMillis());
	}

	public static void reportEvent2114() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2114", "消息-新建群聊-添加成员-组织架构", System.currentTimeMillis());
	}

	public static void reportEvent2063() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2063", "消息-收件箱-全部-我发出的-写站内信函-返回-取消", System.currentTimeMillis());
	}

	public static void reportEvent2113() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2113", "消息-新建群聊-添加成员-搜索", System.currentTimeMillis());
	}

	public static void reportEvent2061() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2061", "消息-收件箱-全部-我发出的-写站内信函-返回-放弃", System.currentTimeMillis());
	}

	public static void reportEvent2115() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2115", "消息-新建群聊-添加成员-团队", System.currentTimeMillis());
	}

	public static void reportEvent2062() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2062", "消息-收件箱-全部-我发出的-写站内信函-返回-暂存草稿", System.currentTimeMillis());
	}

	public static void reportEvent2116() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2116", "消息-新建群聊-面对面建群", System.currentTimeMillis());
	}

	public static void reportEvent2056() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2056", "消息-收件箱-全部-我发出的-写站内信函-抄送", System.currentTimeMillis());
	}

	public static void reportEvent2110() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2110", "消息-新建群聊-输入群聊名称", System.currentTimeMillis());
	}

	public static void reportEvent2058() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2058", "消息-收件箱-全部-我发出的-写站内信函-正文编辑", System.currentTimeMillis());
	}

	/**
	 * 2034 has the shortest label, the bare root 消息 that every other label in this class starts
	 * with.
	 */
	public static void reportEvent2034() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2034", "消息", System.currentTimeMillis());
	}

	public static void reportEvent2057() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2057", "消息-收件箱-全部-我发出的-写站内信函-标题编辑", System.currentTimeMillis());
	}

	/**
	 * 2118 and 2075 both name batch editing, and 2117 and 2074 both name folder creation. In each
	 * pair the inbox id carries the extra 收件箱-全部 segments, so choose the id by screen, not by
	 * action.
	 */
	public static void reportEvent2118() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2118", "消息-批量编辑", System.currentTimeMillis());
	}

	public static void reportEvent2055() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2055", "消息-收件箱-全部-我发出的-写站内信函-收件人", System.currentTimeMillis());
	}

	public static void reportEvent2035() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2035", "消息-通讯录", System.currentTimeMillis());
	}

	public static void reportEvent2059() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2059", "消息-收件箱-全部-我发出的-写站内信函-发送", System.currentTimeMillis());
	}

	public static void reportEvent2117() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2117", "消息-建文件夹", System.currentTimeMillis());
	}

	public static void reportEvent2109() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2109", "消息-新建群聊", System.currentTimeMillis());
	}

	public static void reportEvent2041() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2041", "消息-收件箱", System.currentTimeMillis());
	}

	public static void reportEvent2100() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2100", "消息-系统消息-回复我的", System.currentTimeMillis());
	}

	public static void reportEvent2104() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2104", "消息-系统消息-验证消息", System.currentTimeMillis());
	}

	public static void reportEvent2075() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2075", "消息-收件箱-全部-批量编辑", System.currentTimeMillis());
	}

	public static void reportEvent2074() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2074", "消息-收件箱-全部-建文件夹", System.currentTimeMillis());
	}

	public static void reportEvent2064() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2064", "消息-收件箱-全部-写站内信函", System.currentTimeMillis());
	}

	/**
	 * 2090 is the approval screen under the root, while its actions below use the inbox path
	 * 消息-收件箱-审批.
	 */
	public static void reportEvent2090() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2090", "消息-审批", System.currentTimeMillis());
	}

	public static void reportEvent2092() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2092", "消息-收件箱-审批-选中", System.currentTimeMillis());
	}

	/**
	 * 2097 completes the approval selection group, whose labels 2093 to 2097 all extend the
	 * selection label of 2092.
	 */
	public static void reportEvent2097() {
		EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2097", "消息-收件箱-审批-选中-删除", System.currentTimeMillis());
	}
}
