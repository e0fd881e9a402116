/*
 * Concrete user bean that adds nothing to ZalveToMeetingUserBean.
 */
package com.calvodor.multiVoice.impl;

import com.calvodor.multiVoice.ZalveToMeetingUserBean;

public class ZalveToMeetingUserBeanImpl extends ZalveToMeetingUserBean {
}
