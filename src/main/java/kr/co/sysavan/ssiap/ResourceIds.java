/*
 * Int constants used where Android resource ids are expected. PurchaseFlowRunnable passes
 * ssiap_popup_title_confirm, ssiap_btn_no and ssiap_btn_yes to AlertDialog.Builder as the dialog
 * title and button labels. Each value is a literal, so it keeps its number whatever the app's
 * resource table holds, and it must equal the id of the string it names for those calls to show
 * the right text.
 */
package kr.co.sysavan.ssiap;

/**
 * Resource의 ID값을 상수로 관리 한다.
 * */
public final class ResourceIds {
    /**
     * Together with the ssiap group, the values run consecutively from 0x7f050032 to 0x7f050050 in
     * alphabetical order of name. This constant is listed first but holds the last value.
     */
    public static final int sspatcher_patcher_updating_now = 
            0x7f050050;

    public static final int sspatcher_check_update = 
            0x7f050044;

    public static final int sspatcher_dlg_cancel = 
            0x7f050045;

    public static final int sspatcher_dlg_confirm = 
            0x7f050046;

    public static final int sspatcher_dlg_update = 
            0x7f050047;

    public static final int sspatcher_fatal_dlg_title = 
            0x7f050048;

    public static final int sspatcher_fatal_failed_to_connect_to_server = 
            0x7f050049;

    public static final int sspatcher_network_airplane = 
            0x7f05004a;

    public static final int sspatcher_network_file_invalid = 
            0x7f05004b;

    public static final int sspatcher_network_file_not_downloaded = 
            0x7f05004c;

    public static final int sspatcher_network_not_available = 
            0x7f05004d;

    public static final int sspatcher_network_timeout = 
            0x7f05004e;

    public static final int sspatcher_notice_dlg_title = 
            0x7f05004f;

    /**
     * The ssiap constants sit below the sspatcher ones, each one higher than the name before it in
     * alphabetical order.
     */
    public static final int ssiap_alert_title_info = 
            0x7f050032;

    public static final int ssiap_already_purchased = 
            0x7f050033;

    public static final int ssiap_btn_cancel = 
            0x7f050034;

    public static final int ssiap_btn_confirm = 
            0x7f050035;

    public static final int ssiap_btn_no = 
            0x7f050036;

    public static final int ssiap_btn_yes = 
            0x7f050037;

    public static final int ssiap_canceled_purchase = 
            0x7f050038;

    public static final int ssiap_check_bought_history = 
            0x7f050039;

    public static final int ssiap_complete_purchase = 
            0x7f05003a;

    /**
     * The confirmation dialog's message does not come from this id. PurchaseFlowRunnable takes
     * that text from manager.getMessage with MessageKey.CONFIRM_PURCHASE.
     */
    public static final int ssiap_confirm_purchase = 
            0x7f05003b;

    public static final int ssiap_fail_etc = 
            0x7f05003c;

    public static final int ssiap_fail_maintenance = 
            0x7f05003d;

    public static final int ssiap_fail_network = 
            0x7f05003e;

    public static final int ssiap_fail_restore = 
            0x7f05003f;

    public static final int ssiap_popup_title_confirm = 
            0x7f050040;

    public static final int ssiap_processing_consume = 
            0x7f050041;

    public static final int ssiap_processing_purchase = 
            0x7f050042;

    public static final int ssiap_succ_restore = 
            0x7f050043;
}
