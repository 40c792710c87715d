package com.pribeza.beat;

public final class R {
    public static final class anim {
        public static final int bounce=0x7f040000;
        public static final int progress_dialog_icon_drawable_animation=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black_text_color=0x7f080000;
        public static final int red_text_color=0x7f080001;
        public static final int white_text_color=0x7f080002;
        public static final int yellow_text_color=0x7f080003;
    }
    public static final class drawable {
        public static final int accept_challenge_button=0x7f020000;
        public static final int blue_box_friends=0x7f020001;
        public static final int blue_box_lboards=0x7f020002;
        public static final int blue_box_tab_lboards_friends=0x7f020003;
        public static final int blue_box_tab_lboards_global=0x7f020004;
        public static final int blue_box_tab_lboards_personal=0x7f020005;
        public static final int button_yellow_md=0x7f020006;
        public static final int button_yellow_md_down=0x7f020007;
        public static final int chef_frame1=0x7f020008;
        public static final int chef_frame2=0x7f020009;
        public static final int close=0x7f02000a;
        public static final int custom_progress_bar=0x7f02000b;
        public static final int facebook_button=0x7f02000c;
        public static final int facebook_icon=0x7f02000d;
        public static final int icon=0x7f02000e;
        public static final int icon_fb=0x7f02000f;
        public static final int icon_fb_down=0x7f020010;
        public static final int notify_panel_notification_icon_bg=0x7f020011;
        public static final int pink_box_lg=0x7f020012;
        public static final int rr_splash=0x7f020013;
        public static final int splashscreen=0x7f020014;
        public static final int splashscreen_harmonix=0x7f020015;
    }
    public static final class id {
        public static final int accept_challenge=0x7f090023;
        public static final int appIcon=0x7f090042;
        public static final int beat_activity_progress_bar=0x7f09000b;
        public static final int beat_appIcon=0x7f090019;
        public static final int beat_description=0x7f090017;
        public static final int beat_download_continue=0x7f09001f;
        public static final int beat_download_spinner=0x7f09001b;
        public static final int beat_progress_bar=0x7f090018;
        public static final int beat_progress_bar_frame=0x7f090016;
        public static final int beat_progress_text=0x7f09001c;
        public static final int beat_state_text=0x7f09001d;
        public static final int beat_time_remaining=0x7f09001e;
        public static final int beat_title=0x7f09001a;
        public static final int beat_view=0x7f090001;
        public static final int challenge_friends_background=0x7f09000f;
        public static final int challenge_friends_list=0x7f090010;
        public static final int challenge_friends_list_menu_instance=0x7f090003;
        public static final int challenge_text=0x7f090014;
        public static final int challenges_header=0x7f090015;
        public static final int delete_challenge=0x7f090024;
        public static final int description=0x7f090048;
        public static final int dlg_bg=0x7f09000d;
        public static final int dlg_parent=0x7f09000c;
        public static final int dlg_text=0x7f09000e;
        public static final int entry_artist=0x7f090031;
        public static final int entry_name=0x7f09002e;
        public static final int entry_score=0x7f090032;
        public static final int entry_song=0x7f09002f;
        public static final int entry_song_big=0x7f090030;
        public static final int frame_layout=0x7f090000;
        public static final int friend_name=0x7f090013;
        public static final int friend_photo=0x7f090012;
        public static final int friends_background=0x7f090028;
        public static final int friends_button=0x7f090036;
        public static final int friends_entry=0x7f090011;
        public static final int friends_facebook_login=0x7f09002a;
        public static final int friends_facebook_login_button=0x7f09002c;
        public static final int friends_facebook_login_text=0x7f09002b;
        public static final int friends_header=0x7f090025;
        public static final int friends_list=0x7f090029;
        public static final int friends_list_menu_instance=0x7f090002;
        public static final int global_button=0x7f090037;
        public static final int harmonix_image=0x7f090006;
        public static final int invite_text=0x7f090020;
        public static final int leaderboard_background=0x7f090033;
        public static final int leaderboard_facebook_login=0x7f090039;
        public static final int leaderboard_facebook_login_button=0x7f09003b;
        public static final int leaderboard_facebook_login_text=0x7f09003a;
        public static final int leaderboard_list=0x7f090038;
        public static final int leaderboard_list_menu_instance=0x7f090004;
        public static final int leaderboard_tabs=0x7f090034;
        public static final int no_challenges_header=0x7f090026;
        public static final int no_friends_header=0x7f090027;
        public static final int notificationLayout=0x7f090041;
        public static final int other_scores_background=0x7f09003c;
        public static final int other_scores_continue=0x7f090040;
        public static final int other_scores_list=0x7f09003e;
        public static final int other_scores_name=0x7f09003d;
        public static final int other_scores_total=0x7f09003f;
        public static final int personal_button=0x7f090035;
        public static final int progress_bar=0x7f090047;
        public static final int progress_bar_frame=0x7f090046;
        public static final int progress_text=0x7f090043;
        public static final int rr_image=0x7f09000a;
        public static final int score=0x7f090022;
        public static final int slot_bg=0x7f09002d;
        public static final int song_name=0x7f090021;
        public static final int splashscreen_harmonix=0x7f090005;
        public static final int splashscreen_rr=0x7f090009;
        public static final int splashscreen_svs=0x7f090007;
        public static final int svs_image=0x7f090008;
        public static final int time_remaining=0x7f090045;
        public static final int title=0x7f090044;
    }
    public static final class layout {
        public static final int beat_layout=0x7f030000;
        public static final int beat_progress_bar=0x7f030001;
        public static final int challenge_friends_list=0x7f030002;
        public static final int challenge_friends_listing=0x7f030003;
        public static final int challenge_listing_header=0x7f030004;
        public static final int download_status=0x7f030005;
        public static final int friend_listing=0x7f030006;
        public static final int friend_listing_challenge=0x7f030007;
        public static final int friend_listing_challenge_header=0x7f030008;
        public static final int friend_listing_friends_header=0x7f030009;
        public static final int friend_listing_no_challenges_header=0x7f03000a;
        public static final int friend_listing_no_friends_header=0x7f03000b;
        public static final int friends_list=0x7f03000c;
        public static final int leaderboard_entry=0x7f03000d;
        public static final int leaderboard_list=0x7f03000e;
        public static final int status_bar_ongoing_event_progress_bar=0x7f03000f;
    }
    public static final class raw {
        public static final int beat=0x7f050000;
    }
    public static final class string {
        public static final int accept_challenge=0x7f06001f;
        public static final int add_song_prompt=0x7f06002d;
        public static final int app_name=0x7f060017;
        public static final int ask_cellular_download=0x7f060037;
        public static final int buy_song_prompt=0x7f06002e;
        public static final int cancel=0x7f060025;
        public static final int challenge_friend_prompt=0x7f060030;
        public static final int challenge_friends=0x7f06001e;
        public static final int challenge_lost=0x7f06003b;
        public static final int challenge_push_key=0x7f060034;
        public static final int challenge_sent=0x7f060031;
        public static final int challenge_won=0x7f06003a;
        public static final int converting_song=0x7f06002c;
        public static final int delete_challenge=0x7f060038;
        public static final int delete_prompt=0x7f060039;
        public static final int facebook_challenge_text=0x7f060021;
        public static final int facebook_post_action=0x7f060020;
        public static final int friend_challenges=0x7f06001a;
        public static final int gp_billing_error=0x7f060032;
        public static final int iap_generic_buy=0x7f060033;
        public static final int invitation_tease=0x7f060023;
        public static final int invitation_text_body=0x7f060022;
        public static final int invite_friend_header=0x7f060018;
        public static final int kilobytes_per_second=0x7f060014;
        public static final int leaderboards_reset=0x7f06003c;
        public static final int loading=0x7f06002a;
        public static final int log_in=0x7f06002f;
        public static final int no=0x7f060027;
        public static final int no_friend_challenges=0x7f06001b;
        public static final int no_friends=0x7f060019;
        public static final int notification_download_complete=0x7f060000;
        public static final int notification_download_failed=0x7f060001;
        public static final int ok=0x7f060024;
        public static final int please_wait=0x7f06002b;
        public static final int quit_app=0x7f060029;
        public static final int quit_game=0x7f060028;
        public static final int reprocess_song=0x7f060035;
        public static final int reprocess_wrong_song=0x7f060036;
        public static final int state_completed=0x7f060007;
        public static final int state_connecting=0x7f060005;
        public static final int state_downloading=0x7f060006;
        public static final int state_failed=0x7f060013;
        public static final int state_failed_cancelled=0x7f060012;
        public static final int state_failed_fetching_url=0x7f060010;
        public static final int state_failed_sdcard_full=0x7f060011;
        public static final int state_failed_unlicensed=0x7f06000f;
        public static final int state_fetching_url=0x7f060004;
        public static final int state_idle=0x7f060003;
        public static final int state_paused_by_request=0x7f06000a;
        public static final int state_paused_network_setup_failure=0x7f060009;
        public static final int state_paused_network_unavailable=0x7f060008;
        public static final int state_paused_roaming=0x7f06000d;
        public static final int state_paused_sdcard_unavailable=0x7f06000e;
        public static final int state_paused_wifi_disabled=0x7f06000c;
        public static final int state_paused_wifi_unavailable=0x7f06000b;
        public static final int state_unknown=0x7f060002;
        public static final int tap_to_challenge=0x7f06001d;
        public static final int tap_to_invite=0x7f06001c;
        public static final int time_remaining=0x7f060015;
        public static final int time_remaining_notification=0x7f060016;
        public static final int yes=0x7f060026;
    }
    public static final class style {
        public static final int BeatDialog=0x7f070006;
        public static final int ButtonBackground=0x7f070003;
        public static final int NotificationText=0x7f070000;
        public static final int NotificationTextSecondary=0x7f070004;
        public static final int NotificationTextShadow=0x7f070001;
        public static final int NotificationTitle=0x7f070002;
        public static final int Theme_Transparent=0x7f070005;
        public static final int Theme_transparent=0x7f070007;
    }
}
