package org.vellania.medicshandbook;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        /** Flip bitmap quality option */
        public static final int animationBitmapFormat=0x7f010001;
        /** Flip orientation option */
        public static final int orientation=0x7f010000;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f080000;
        public static final int ga_reportUncaughtExceptions=0x7f080001;
    }
    public static final class color {
        public static final int bg_white=0x7f050001;
        public static final int black=0x7f050006;
        public static final int dark=0x7f050003;
        public static final int dark_blue=0x7f050007;
        public static final int dark_grey=0x7f05000b;
        public static final int green=0x7f050002;
        public static final int grey=0x7f05000a;
        public static final int highlight_blue=0x7f050009;
        public static final int light_blue=0x7f050008;
        public static final int mask=0x7f050004;
        public static final int red=0x7f050005;
        public static final int white=0x7f050000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
        public static final int textSizeHuge=0x7f090002;
        public static final int textSizeLarge=0x7f090003;
        public static final int textSizeMedium=0x7f090004;
        public static final int textSizeMicro=0x7f090006;
        public static final int textSizeSmall=0x7f090005;
    }
    public static final class drawable {
        public static final int _key=0x7f020000;
        public static final int anchor=0x7f020001;
        public static final int arrow_down=0x7f020002;
        public static final int arrow_up=0x7f020003;
        public static final int art=0x7f020004;
        public static final int bar_chart=0x7f020005;
        public static final int bomb=0x7f020006;
        public static final int booklet=0x7f020007;
        public static final int bookshelf=0x7f020008;
        public static final int briefcase=0x7f020009;
        public static final int browser=0x7f02000a;
        public static final int btn_crop_operator=0x7f02000b;
        public static final int btn_crop_pressed=0x7f02000c;
        public static final int button_starred=0x7f02000d;
        public static final int button_unstarred=0x7f02000e;
        public static final int button_white=0x7f02000f;
        public static final int calculator=0x7f020010;
        public static final int calendar=0x7f020011;
        public static final int camera=0x7f020012;
        public static final int camera_crop_height=0x7f020013;
        public static final int camera_crop_width=0x7f020014;
        public static final int cart=0x7f020015;
        public static final int caution=0x7f020016;
        public static final int chat=0x7f020017;
        public static final int check=0x7f020018;
        public static final int clipboard=0x7f020019;
        public static final int clock=0x7f02001a;
        public static final int cloud=0x7f02001b;
        public static final int compass=0x7f02001c;
        public static final int compose=0x7f02001d;
        public static final int computer=0x7f02001e;
        public static final int contacts=0x7f02001f;
        public static final int creditcard=0x7f020020;
        public static final int denied=0x7f020021;
        public static final int dev=0x7f020022;
        public static final int die=0x7f020023;
        public static final int document=0x7f020024;
        public static final int door=0x7f020025;
        public static final int download=0x7f020026;
        public static final int email=0x7f020027;
        public static final int eye=0x7f020028;
        public static final int fashion=0x7f020029;
        public static final int flag=0x7f02002a;
        public static final int flame=0x7f02002b;
        public static final int folder=0x7f02002c;
        public static final int gear=0x7f02002d;
        public static final int genius=0x7f02002e;
        public static final int global=0x7f02002f;
        public static final int globe=0x7f020030;
        public static final int hazard=0x7f020031;
        public static final int heart=0x7f020032;
        public static final int hourglass=0x7f020033;
        public static final int ic_action_about=0x7f020034;
        public static final int ic_action_previous=0x7f020035;
        public static final int ic_action_search=0x7f020036;
        public static final int ic_action_star=0x7f020037;
        public static final int ic_action_star_pressed=0x7f020038;
        public static final int ic_action_unstar=0x7f020039;
        public static final int ic_action_unstar_pressed=0x7f02003a;
        public static final int ic_launcher=0x7f02003b;
        public static final int ic_rotate_left=0x7f02003c;
        public static final int ic_rotate_right=0x7f02003d;
        public static final int image=0x7f02003e;
        public static final int indicator_autocrop=0x7f02003f;
        public static final int lightbulb=0x7f020040;
        public static final int location=0x7f020041;
        public static final int locked=0x7f020042;
        public static final int logo_big=0x7f020043;
        public static final int magnifying_glass=0x7f020044;
        public static final int mail=0x7f020045;
        public static final int mic=0x7f020046;
        public static final int money=0x7f020047;
        public static final int music=0x7f020048;
        public static final int news=0x7f020049;
        public static final int pencil=0x7f02004a;
        public static final int phone=0x7f02004b;
        public static final int pie_chart=0x7f02004c;
        public static final int pin=0x7f02004d;
        public static final int plane=0x7f02004e;
        public static final int present=0x7f02004f;
        public static final int profle=0x7f020050;
        public static final int quote=0x7f020051;
        public static final int rainbow=0x7f020052;
        public static final int recycle=0x7f020053;
        public static final int ribbon=0x7f020054;
        public static final int rocket=0x7f020055;
        public static final int scissors=0x7f020056;
        public static final int security=0x7f020057;
        public static final int selector_crop_button_cancel=0x7f020058;
        public static final int selector_crop_button_rotate=0x7f020059;
        public static final int selector_crop_button_save=0x7f02005a;
        public static final int settings=0x7f02005b;
        public static final int shoeprints=0x7f02005c;
        public static final int shop=0x7f02005d;
        public static final int speedometer=0x7f02005e;
        public static final int sponsor_patient=0x7f02005f;
        public static final int stack=0x7f020060;
        public static final int star=0x7f020061;
        public static final int support=0x7f020062;
        public static final int swipe_left=0x7f020063;
        public static final int target=0x7f020064;
        public static final int toolbox=0x7f020065;
        public static final int tools=0x7f020066;
        public static final int traffic=0x7f020067;
        public static final int trends=0x7f020068;
        public static final int trophy=0x7f020069;
        public static final int umbrella=0x7f02006a;
        public static final int unlocked=0x7f02006b;
        public static final int upload=0x7f02006c;
        public static final int video=0x7f02006d;
        public static final int water=0x7f02006e;
        public static final int weather=0x7f02006f;
        public static final int x=0x7f020070;
    }
    public static final class id {
        public static final int ARGB_4444=0x7f070003;
        public static final int ARGB_8888=0x7f070002;
        public static final int RGB_565=0x7f070004;
        public static final int action_about=0x7f07005e;
        public static final int action_favourite=0x7f07005d;
        public static final int action_log_out=0x7f07005f;
        public static final int action_search=0x7f070060;
        public static final int bHandbook=0x7f07003b;
        public static final int bLogIn=0x7f070055;
        public static final int bSignUp=0x7f070051;
        public static final int clickHandbook=0x7f07003a;
        public static final int contentFrame=0x7f070005;
        public static final int discard=0x7f07001e;
        public static final int etBio=0x7f07004f;
        public static final int etEmail=0x7f070045;
        public static final int etEmailLogin=0x7f070053;
        public static final int etFullName=0x7f070043;
        public static final int etPassword=0x7f070047;
        public static final int etPasswordLogin=0x7f070054;
        public static final int etSearch=0x7f070059;
        public static final int fvArticle=0x7f070029;
        public static final int hint=0x7f07005c;
        public static final int horizontal=0x7f070001;
        public static final int image=0x7f07001d;
        public static final int imageView1=0x7f07005b;
        public static final int ivPatients=0x7f070028;
        public static final int ivPicture=0x7f070019;
        public static final int ivSwipeLeft=0x7f07002f;
        public static final int ivVELLANIA=0x7f070023;
        public static final int llAuthors=0x7f07000b;
        public static final int llBio=0x7f07004e;
        public static final int llBreadcrumb=0x7f070008;
        public static final int llContentFooter=0x7f07002a;
        public static final int llDateCreated=0x7f07000f;
        public static final int llEmail=0x7f070044;
        public static final int llFavouritesTab=0x7f070036;
        public static final int llFullName=0x7f070042;
        public static final int llInstitution=0x7f07004a;
        public static final int llLoginTab=0x7f07003f;
        public static final int llMain=0x7f070017;
        public static final int llMedicalSchool=0x7f070048;
        public static final int llPassword=0x7f070046;
        public static final int llPicture=0x7f070050;
        public static final int llRecentlyReadTab=0x7f070034;
        public static final int llReviewers=0x7f07000d;
        public static final int llSearchHint=0x7f07005a;
        public static final int llSignUpTab=0x7f07003d;
        public static final int llStudyOrTraining=0x7f07004c;
        public static final int llTabs=0x7f070033;
        public static final int lvFavouritesParent=0x7f070039;
        public static final int lvRecentlyReadParent=0x7f070038;
        public static final int lvSpecialties=0x7f070030;
        public static final int lvTeamParent=0x7f070026;
        public static final int pbSplashScreen=0x7f070057;
        public static final int pbSplashScreenSpinner=0x7f070058;
        public static final int rootView=0x7f070016;
        public static final int rotateLeft=0x7f07001f;
        public static final int rotateRight=0x7f070020;
        public static final int rrFirstTimeReading=0x7f07002d;
        public static final int rrIntroOnly=0x7f070006;
        public static final int rrRecentAndFavourites=0x7f070032;
        public static final int save=0x7f070021;
        public static final int spContentSelect=0x7f07002c;
        public static final int svContent=0x7f070012;
        public static final int svLogIn=0x7f070052;
        public static final int svSignUp=0x7f070041;
        public static final int textView1=0x7f070022;
        public static final int tvAuthors=0x7f07000c;
        public static final int tvBody=0x7f070013;
        public static final int tvBreadcrumbSpecialty=0x7f070009;
        public static final int tvBreadcrumbSpecialtyArea=0x7f07000a;
        public static final int tvCommitteeTitle=0x7f070025;
        public static final int tvDateCreated=0x7f070010;
        public static final int tvExtraInfo=0x7f07001c;
        public static final int tvFavouritesTabTitle=0x7f070037;
        public static final int tvHandbook=0x7f07003c;
        public static final int tvInstitution=0x7f07004b;
        public static final int tvLoginTitle=0x7f070040;
        public static final int tvMedicalSchool=0x7f070049;
        public static final int tvName=0x7f07001a;
        public static final int tvPageNumber=0x7f07002b;
        public static final int tvPartnerTitle=0x7f070027;
        public static final int tvProgress=0x7f070056;
        public static final int tvRecentlyReadTabTitle=0x7f070035;
        public static final int tvReviewers=0x7f07000e;
        public static final int tvRole=0x7f07001b;
        public static final int tvSignUpTitle=0x7f07003e;
        public static final int tvSpecialAcknowledgement=0x7f070024;
        public static final int tvSpecialtyTitle=0x7f070014;
        public static final int tvStudyOrTraining=0x7f07004d;
        public static final int tvSubheading=0x7f070011;
        public static final int tvSwipeLeft=0x7f07002e;
        public static final int tvTimestamp=0x7f070015;
        public static final int tvTitle=0x7f070007;
        public static final int tvTotalArticles=0x7f070018;
        public static final int tvWelcomeUser=0x7f070031;
        public static final int vertical=0x7f070000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int block_content=0x7f030001;
        public static final int block_favourites=0x7f030002;
        public static final int block_recently_read=0x7f030003;
        public static final int block_specialty=0x7f030004;
        public static final int block_team=0x7f030005;
        public static final int cropimage=0x7f030006;
        public static final int fragment_about=0x7f030007;
        public static final int fragment_article=0x7f030008;
        public static final int fragment_handbook_browser=0x7f030009;
        public static final int fragment_home=0x7f03000a;
        public static final int fragment_login=0x7f03000b;
        public static final int fragment_splash=0x7f03000c;
        public static final int main=0x7f03000d;
        public static final int menu_item_search=0x7f03000e;
        public static final int spinner_content_selector=0x7f03000f;
    }
    public static final class menu {
        public static final int article=0x7f0a0000;
        public static final int home=0x7f0a0001;
        public static final int specialtybrowser=0x7f0a0002;
    }
    public static final class string {
        public static final int action_about=0x7f040009;
        public static final int action_log_out=0x7f04000a;
        public static final int action_settings=0x7f040008;
        public static final int app_name=0x7f040006;
        public static final int browseHandbook=0x7f04001b;
        public static final int button_log_in=0x7f040015;
        public static final int button_sign_up=0x7f040014;
        public static final int cancel=0x7f040000;
        public static final int error_email=0x7f040017;
        public static final int error_email_invalid=0x7f040018;
        public static final int error_full_name=0x7f040016;
        public static final int error_password=0x7f040019;
        public static final int error_password_invalid=0x7f04001a;
        public static final int ga_trackingId=0x7f040007;
        public static final int hello_world=0x7f04000b;
        public static final int hint_bio=0x7f040010;
        public static final int hint_email=0x7f04000d;
        public static final int hint_full_name=0x7f04000c;
        public static final int hint_institution=0x7f040012;
        public static final int hint_medical_school=0x7f040011;
        public static final int hint_password=0x7f04000e;
        public static final int hint_password_login=0x7f04000f;
        public static final int hint_study_or_training=0x7f040013;
        public static final int no_storage_card=0x7f040004;
        public static final int not_enough_space=0x7f040005;
        public static final int partner_title=0x7f04001d;
        public static final int phil_acknowledgement=0x7f04001e;
        public static final int preparing_card=0x7f040003;
        public static final int save=0x7f040001;
        public static final int saving_image=0x7f040002;
        public static final int team_title=0x7f04001c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060004;
        /** Application theme. */
        public static final int AppTheme=0x7f060003;
        public static final int CropButtonCancel=0x7f060000;
        public static final int CropButtonRotate=0x7f060001;
        public static final int CropButtonSave=0x7f060002;
        public static final int CustomActionBarTheme=0x7f060005;
        public static final int MyActionBar=0x7f060006;
        public static final int MyActionBarTabText=0x7f060008;
        public static final int MyActionBarTitleText=0x7f060007;
        public static final int articleBreadcrumb=0x7f06000a;
        public static final int articleContent=0x7f06000e;
        public static final int articleCreditations=0x7f06000b;
        public static final int articleDateCreated=0x7f06000c;
        public static final int articleSubheading=0x7f06000d;
        public static final int articleTitle=0x7f060009;
    }
    public static final class styleable {
        /** Attributes that can be used with a FlipViewController.
             @see #FlipViewController_animationBitmapFormat
             @see #FlipViewController_orientation
        */
        public static final int[] FlipViewController = {
            0x7f010000, 0x7f010001
        };
        /** Flip bitmap quality option
             @attr name org.vellania.medicshandbook:animationBitmapFormat
        */
        public static final int FlipViewController_animationBitmapFormat = 1;
        /** Flip orientation option
             @attr name org.vellania.medicshandbook:orientation
        */
        public static final int FlipViewController_orientation = 0;
    };
}
