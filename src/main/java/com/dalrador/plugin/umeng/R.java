package com.dalrador.plugin.umeng;

public final class R {
    public static final class drawable {
        public static final int bpush_gray_logo=0x7f020000;
        public static final int bpush_list_item_bg=0x7f020001;
        public static final int bpush_message_prompt=0x7f020002;
        public static final int bpush_return_btn=0x7f020003;
        public static final int bpush_top_bg=0x7f020004;
        public static final int simple_notification_icon=0x7f0203a0;
        public static final int umeng_common_gradient_green=0x7f0203a2;
        public static final int umeng_common_gradient_orange=0x7f0203a3;
        public static final int umeng_common_gradient_red=0x7f0203a4;
    }
    public static final class id {
        public static final int bpush_download_icon=0x7f08000f;
        public static final int bpush_download_progress=0x7f080013;
        public static final int bpush_media_list_from_text=0x7f080019;
        public static final int bpush_media_list_img=0x7f080017;
        public static final int bpush_media_list_return_btn=0x7f080014;
        public static final int bpush_media_list_time_text=0x7f08001a;
        public static final int bpush_media_list_title=0x7f080018;
        public static final int bpush_media_none_layout=0x7f080015;
        public static final int bpush_progress_percent=0x7f080010;
        public static final int bpush_progress_text=0x7f080012;
        public static final int bpush_progress_title=0x7f080011;
        public static final int bpush_type_listview=0x7f080016;
        public static final int notification_icon=0x7f08002f;
        public static final int notification_text=0x7f080031;
        public static final int notification_time=0x7f080032;
        public static final int notification_title=0x7f080030;
        public static final int umeng_common_icon_view=0x7f080033;
        public static final int umeng_common_notification=0x7f080037;
        public static final int umeng_common_notification_controller=0x7f080034;
        public static final int umeng_common_progress_bar=0x7f08003a;
        public static final int umeng_common_progress_text=0x7f080039;
        public static final int umeng_common_rich_notification_cancel=0x7f080036;
        public static final int umeng_common_rich_notification_continue=0x7f080035;
        public static final int umeng_common_title=0x7f080038;
    }
    public static final class layout {
        public static final int bpush_download_progress=0x7f030000;
        public static final int bpush_media_list=0x7f030001;
        public static final int bpush_media_list_item=0x7f030002;
        public static final int notification_custom_builder=0x7f030010;
        public static final int umeng_common_download_notification=0x7f030011;
    }
    public static final class string {
        public static final int umeng_common_action_cancel=0x7f040017;
        public static final int umeng_common_action_continue=0x7f040016;
        public static final int umeng_common_action_info_exist=0x7f040013;
        public static final int umeng_common_action_pause=0x7f040015;
        public static final int umeng_common_download_failed=0x7f04001d;
        public static final int umeng_common_download_finish=0x7f04001e;
        public static final int umeng_common_download_notification_prefix=0x7f040018;
        public static final int umeng_common_icon=0x7f040021;
        public static final int umeng_common_info_interrupt=0x7f040014;
        public static final int umeng_common_network_break_alert=0x7f04001c;
        public static final int umeng_common_patch_finish=0x7f04001f;
        public static final int umeng_common_pause_notification_prefix=0x7f040019;
        public static final int umeng_common_silent_download_finish=0x7f040020;
        public static final int umeng_common_start_download_notification=0x7f04001a;
        public static final int umeng_common_start_patch_notification=0x7f04001b;
    }
}
