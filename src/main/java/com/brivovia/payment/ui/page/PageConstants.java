package com.brivovia.payment.ui.page;

import com.brivovia.payment.lib.constants.BaseConstants;

/**
 * The pages' name for BaseConstants; MAIN_PAGE is the same field.
 */
public class PageConstants extends BaseConstants {
}
