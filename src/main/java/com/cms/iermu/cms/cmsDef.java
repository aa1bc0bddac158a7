package com.cms.iermu.cms;

/**
 * CMS sub command numbers.
 */
public class cmsDef {
	/**
	 * The alarm-push list: 74 reads it, 72/5 adds this phone and 72/6 removes it.
	 */
	public static final int CMS_CMD_SUB_SET_ALARM_PUSH_PARM = 44;
}
