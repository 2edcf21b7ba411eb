package com.brivovia.payment.ui.page;

import com.brivovia.payment.lib.utils.Utils;

/**
 * The pages' name for Utils (countIntByScreen, isSDKActivity, isSDKActivityBackground).
 */
public class PageUtil extends Utils {
}
