package com.talrero.parafaithhlibrary;

public final class R
{
    public static final class drawable
    {
        public static final int applybordertoview = 2130837504;
        public static final int applybordertoviewforversionlessthan16 = 2130837505;
        public static final int backgroundforblinkingview = 2130837506;
        public static final int error = 2130837507;
        public static final int grey_img = 2130837509;
        public static final int ic_client_image = 2130837510;
        public static final int ic_default_splash_image = 2130837511;
        public static final int ic_image_download_failed = 2130837512;
        public static final int ic_launcher = 2130837513;
        public static final int ic_loading = 2130837514;
        public static final int ic_menu_config = 2130837515;
        public static final int ic_menu_config_old = 2130837516;
        public static final int ic_menu_home = 2130837517;
        public static final int ic_menu_home_old = 2130837518;
        public static final int ic_menu_logout = 2130837519;
        public static final int ic_menu_logout_old = 2130837520;
        public static final int ic_menu_shift = 2130837521;
        public static final int ic_menu_shift_old = 2130837522;
        public static final int ic_tech = 2130837524;
        public static final int rectangleborder = 2130837525;
        public static final int tablerowonclickeffect = 2130837527;
    }
    
    public static final class dimen
    {
        public static final int Button_font_size = 2131099648;
        public static final int Edit_text_box_width = 2131099650;
        public static final int Left_text_box_width = 2131099651;
        public static final int Spinner_width = 2131099652;
        public static final int Standard_Button_height = 2131099653;
        public static final int Text_box_font_size = 2131099649;
        public static final int Transaction_Screen_Button_MarginLeft = 2131099654;
        public static final int Transaction_Screen_PaymentMode_Button_Width = 2131099655;
    }
    
    public static final class raw
    {
        public static final int button_click = 2130968576;
        public static final int button_click_old = 2130968577;
        public static final int card_mp3 = 2130968578;
        public static final int game_failed = 2130968579;
        public static final int game_failed_old = 2130968580;
        public static final int game_failure = 2130968581;
        public static final int game_success = 2130968582;
        public static final int idt_unimagcfg_default = 2130968583;
        public static final int idt_unimagcfg_default_unipay3 = 2130968584;
        public static final int idt_unipaycfg_default = 2130968585;
    }
    
    public static final class string
    {
        public static final int CECLanguage = 2131165188;
        public static final int ConnectCreditCardReaderDeviceMsg = 2131165207;
        public static final int ImageDirPathText = 2131165212;
        public static final int TransactionSaveFetchCaption = 2131165228;
        public static final int ageVerificationCaption = 2131165232;
        public static final int ageVerificationMessage = 2131165233;
        public static final int apkDownloadCompleted = 2131165236;
        public static final int apkDownloadingInProgress = 2131165237;
        public static final int appUpdateAvailable = 2131165239;
        public static final int cannotPrintTryRestartingMsg = 2131165242;
        public static final int cardReadProcessingDataMsg = 2131165245;
        public static final int cardReaderTimeOutErrorCaption = 2131165246;
        public static final int cardReaderTimeOutMsg = 2131165247;
        public static final int checkReaderConnectionOrVolume = 2131165249;
        public static final int creditCardReadErrorCaption = 2131165253;
        public static final int creditCardReadErrorMsg = 2131165254;
        public static final int creditCardReaderConnectionError = 2131165255;
        public static final int creditCardReaderDisconnected = 2131165256;
        public static final int creditCardReaderError = 2131165257;
        public static final int creditCardSwipeCancelled = 2131165258;
        public static final int downArrow = 2131165265;
        public static final int exceptionDuringServerCall = 2131165267;
        public static final int exitText = 2131165270;
        public static final int fetchCCardReaderCmdFailedMsg = 2131165279;
        public static final int fetchCCardReaderSerialNoFailedCaption = 2131165280;
        public static final int gettingReaderSerialNumberMsg = 2131165284;
        public static final int invalidModifierSelectedCaption = 2131165291;
        public static final int maxCategorySelectionMessage = 2131165311;
        public static final int maxModifiersNotSelectedMessage = 2131165312;
        public static final int minModifiersNotSelectedMessage = 2131165313;
        public static final int modifierSelectionNotCaption = 2131165314;
        public static final int networkUnavailableCaption = 2131165316;
        public static final int networkUnavailableMsg = 2131165317;
        public static final int pGatewayTransactionError = 2131165328;
        public static final int paymentGatewayCommErrorCaption = 2131165329;
        public static final int paymentGatewayReversalFailedCaption = 2131165330;
        public static final int paymentGatewayReversalFailedMessage = 2131165331;
        public static final int poweringCardReaderMsg = 2131165332;
        public static final int printerIsOutOfPaperMsg = 2131165333;
        public static final int printerIsPausedMsg = 2131165334;
        public static final int printerMediaDoorOpenMsg = 2131165335;
        public static final int reConnectCCardReaderMsg = 2131165340;
        public static final int readerConnectedPreparingToSwipeMsg = 2131165341;
        public static final int readerTimeoutCaption = 2131165342;
        public static final int requestingGatewayMsg = 2131165344;
        public static final int reversalInProgressMsg = 2131165345;
        public static final int reversalSuccessCaption = 2131165346;
        public static final int reversalSuccessMsg = 2131165347;
        public static final int screenLoadFailedCaption = 2131165350;
        public static final int startingAPKDwonload = 2131165358;
        public static final int swipeCreditCardMessage = 2131165359;
        public static final int swipeCreditCardMsg = 2131165360;
        public static final int timeoutResolvedCaption = 2131165367;
        public static final int transactionDeclinedByGatewayCaption = 2131165372;
        public static final int transactionErrorFromGatewayCaption = 2131165373;
        public static final int transactionSaveCaption = 2131165374;
        public static final int upArrow = 2131165377;
        public static final int updateApkBtnText = 2131165378;
        public static final int versionCode = 2131165379;
        public static final int versionName = 2131165380;
        public static final int waitForReaderToBeReadyMsg = 2131165381;
    }
    
    public static final class style
    {
        public static final int AppTheme = 2131230720;
        
        
        public static final int AppWhiteTheme = 2131230721;
        public static final int AutoCompleteTextEditBox = 2131230753;
        public static final int CardPurchaseButton = 2131230722;
        public static final int CardScreenButton = 2131230723;
        public static final int CenterRightTextBox = 2131230724;
        public static final int ConfirmOrderButton = 2131230725;
        public static final int Divider = 2131230726;
        public static final int DropDownButton = 2131230747;
        public static final int FnBHeaderTextBox = 2131230727;
        public static final int FoundationLytStyle = 2131230728;
        public static final int GameStatusTextBox = 2131230729;
        public static final int HeaderTextBox = 2131230730;
        public static final int ItemTextBox = 2131230748;
        public static final int LargeExpandingTextEditBox = 2131230731;
        public static final int LargeTextEditBox = 2131230732;
        public static final int LeftTextBox = 2131230733;
        public static final int MaximizeButtonStyle = 2131230754;
        public static final int MinimizeButtonStyle = 2131230755;
        public static final int MultiTextEditBox = 2131230734;
        public static final int MultipleTextBoxInRow = 2131230735;
        public static final int PasswordEditBox = 2131230736;
        public static final int SetupButtonStyle = 2131230749;
        public static final int SimpleCheckBox = 2131230737;
        public static final int SmallButton = 2131230738;
        public static final int SmallExpandingTextEditBox = 2131230756;
        public static final int SmallTextEditBox = 2131230750;
        public static final int SmallerTextEditBox = 2131230739;
        public static final int StandardButton = 2131230740;
        public static final int StandardSpinner = 2131230741;
        public static final int StatusTextBox = 2131230742;
        public static final int SyncItemTextBox = 2131230751;
        public static final int TextEditBox = 2131230743;
        public static final int TighterLeftTextBox = 2131230744;
        public static final int WideButton = 2131230745;
        public static final int rectangularButtonStyle = 2131230757;
        public static final int standardWideButtonStyle = 2131230752;
        public static final int transactionScreenButton = 2131230746;
    }
}
