package app.study.mobile.chat.event;

/**
 * 聊天输入栏下方的面板（表情等）被打开
 */
public class FooterPanelOpenEvent {
}
