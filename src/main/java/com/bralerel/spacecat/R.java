package com.bralerel.spacecat;

public final class R {
    public static final class array {
        public static final int scroll_speed=0x7f070000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int blue_background=0x7f060001;
        public static final int transparent=0x7f060000;
        public static final int white=0x7f060002;
    }
    public static final class drawable {
        public static final int bkg=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int imgbkg=0x7f020002;
        public static final int info=0x7f020003;
        public static final int info_pressed=0x7f020004;
        public static final int info_selected=0x7f020005;
        public static final int infobutton=0x7f020006;
        public static final int page0=0x7f020007;
        public static final int page1=0x7f020008;
        public static final int page10=0x7f020009;
        public static final int page11=0x7f02000a;
        public static final int page12=0x7f02000b;
        public static final int page13=0x7f02000c;
        public static final int page14=0x7f02000d;
        public static final int page15=0x7f02000e;
        public static final int page16=0x7f02000f;
        public static final int page17=0x7f020010;
        public static final int page2=0x7f020011;
        public static final int page3=0x7f020012;
        public static final int page4=0x7f020013;
        public static final int page5=0x7f020014;
        public static final int page6=0x7f020015;
        public static final int page7=0x7f020016;
        public static final int page8=0x7f020017;
        public static final int page9=0x7f020018;
        public static final int play_down=0x7f020019;
        public static final int play_original=0x7f02001a;
        public static final int play_selected=0x7f02001b;
        public static final int play_up=0x7f02001c;
        public static final int playbutton=0x7f02001d;
        public static final int settings=0x7f02001e;
        public static final int settings_bkg=0x7f02001f;
        public static final int settings_pressed=0x7f020020;
        public static final int settings_selected=0x7f020021;
        public static final int settingsbutton=0x7f020022;
        public static final int share_email=0x7f020023;
        public static final int share_facebook=0x7f020024;
        public static final int share_hand=0x7f020025;
        public static final int share_text_msg=0x7f020026;
        public static final int share_twitter=0x7f020027;
        public static final int bralerel_logo=0x7f020028;
    }
    public static final class id {
        public static final int CancelSettingsButton=0x7f080024;
        public static final int GalleryView=0x7f080000;
        public static final int ImageView01=0x7f080004;
        public static final int InfoButton=0x7f080013;
        public static final int InfoDone=0x7f08000f;
        public static final int InfoFollowFacebook=0x7f08000e;
        public static final int InfoFollowTwitter=0x7f08000d;
        public static final int InfoSendNote=0x7f08000a;
        public static final int InfoShareButton=0x7f080008;
        public static final int InfoTextScrollLayout=0x7f080005;
        public static final int InfoTextScrollParent=0x7f080003;
        public static final int InfoView=0x7f080002;
        public static final int LinearLayout01=0x7f08000b;
        public static final int LinearLayout02=0x7f080020;
        public static final int LinearLayout04=0x7f080018;
        public static final int LinearLayout06=0x7f080023;
        public static final int MainView=0x7f080010;
        public static final int MusicCheckBox=0x7f08001c;
        public static final int MusicScroll=0x7f08001d;
        public static final int NarrationCheckBox=0x7f08001a;
        public static final int NarrationScroll=0x7f08001b;
        public static final int NoteCancel=0x7f080017;
        public static final int NoteEmail=0x7f080014;
        public static final int NoteFeedback=0x7f080015;
        public static final int NoteSend=0x7f080016;
        public static final int OkSettingsButton=0x7f080025;
        public static final int PlayButton=0x7f080012;
        public static final int RelativeLayout04=0x7f080021;
        public static final int RelativeLayout05=0x7f080019;
        public static final int SettingsButton=0x7f080011;
        public static final int ShareEmail=0x7f080027;
        public static final int ShareFacebook=0x7f080028;
        public static final int ShareLater=0x7f08002a;
        public static final int ShareTextMsg=0x7f080026;
        public static final int ShareTwitter=0x7f080029;
        public static final int SoundCheckBox=0x7f08001e;
        public static final int SplashImageView=0x7f08002b;
        public static final int StoryScrollSpeed=0x7f080022;
        public static final int TextView01=0x7f080006;
        public static final int TextView02=0x7f080007;
        public static final int TextView03=0x7f080009;
        public static final int TextView04=0x7f08000c;
        public static final int VibrationCheckBox=0x7f08001f;
        public static final int galleryWidget=0x7f080001;
    }
    public static final class layout {
        public static final int end=0x7f030000;
        public static final int gallery=0x7f030001;
        public static final int info=0x7f030002;
        public static final int main=0x7f030003;
        public static final int send_a_note=0x7f030004;
        public static final int settings=0x7f030005;
        public static final int share_generic=0x7f030006;
        public static final int splash=0x7f030007;
    }
    public static final class raw {
        public static final int airplane=0x7f040000;
        public static final int carol_of_the_elves=0x7f040001;
        public static final int cat_meow=0x7f040002;
        public static final int fairy_world=0x7f040003;
        public static final int falling_in_water=0x7f040004;
        public static final int fantasy_cloud=0x7f040005;
        public static final int fireworks=0x7f040006;
        public static final int lost_my_world=0x7f040007;
        public static final int monsters_holiday=0x7f040008;
        public static final int voice=0x7f040009;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
