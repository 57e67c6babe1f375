package app.defender.mobileswipe;

public final class R {
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
    public static final class style {
        public static final int Default=0x7f0a0000;
        public static final int Extra_Large=0x7f0a0001;
        public static final int Large=0x7f0a0002;
        public static final int Medium=0x7f0a0003;
        public static final int Small=0x7f0a0004;
        public static final int TransactionFailure=0x7f0a0005;
        public static final int TransactionSuccess=0x7f0a0006;
    }
    public static final class string {
        public static final int Confirmation=0x7f090000;
        public static final int ManualAddress=0x7f090001;
        public static final int ManualCvv=0x7f090002;
        public static final int ManualEmailAddress=0x7f090003;
        public static final int ManualZip=0x7f090004;
        public static final int Transmit=0x7f090005;
        public static final int accountNumber=0x7f090006;
        public static final int amount=0x7f090007;
        public static final int appSettings=0x7f090008;
        public static final int app_name=0x7f090009;
        public static final int btSelectionPrompt=0x7f09000a;
        public static final int changeFontSize=0x7f09000b;
        public static final int changeToCheck=0x7f09000c;
        public static final int changeToManual=0x7f09000d;
        public static final int changeToSwipe=0x7f09000e;
        public static final int checkNumber=0x7f09000f;
        public static final int deleteHistory=0x7f090010;
        public static final int emailAddress=0x7f090011;
        public static final int hello=0x7f090012;
        public static final int history=0x7f090013;
        public static final int historyRefresh=0x7f090014;
        public static final int manualAmount=0x7f090015;
        public static final int manualCardNumber=0x7f090016;
        public static final int manualEntry=0x7f090017;
        public static final int manualExpDate=0x7f090018;
        public static final int manualServiceOrder=0x7f090019;
        public static final int not_used=0x7f09001a;
        public static final int quitApp=0x7f09001b;
        public static final int routingNumber=0x7f09001c;
        public static final int serviceOrderNumber=0x7f09001d;
        public static final int versionNumber=0x7f09001e;
    }
    public static final class raw {
        public static final int app=0x7f050000;
        public static final int devstore=0x7f050001;
        public static final int streamlinestore=0x7f050002;
    }
    public static final class menu {
        public static final int checkformmenu=0x7f0b0000;
        public static final int historyformmenu=0x7f0b0001;
        public static final int manualformmenu=0x7f0b0002;
        public static final int swipeformmenu=0x7f0b0003;
    }
    public static final class layout {
        public static final int checkform=0x7f030000;
        public static final int confirmationdialog=0x7f030001;
        public static final int confirmationdialogng=0x7f030002;
        public static final int confirmationresponse=0x7f030003;
        public static final int confirmationresponsefailure=0x7f030004;
        public static final int failureresultdialog=0x7f030005;
        public static final int failureresultdialog_shape=0x7f030006;
        public static final int history=0x7f030007;
        public static final int historyitemdisplay=0x7f030008;
        public static final int main=0x7f030009;
        public static final int manualconfirmationdialog=0x7f03000a;
        public static final int manualentry=0x7f03000b;
        public static final int manualentryng=0x7f03000c;
        public static final int spinner_layout=0x7f03000d;
        public static final int successresultdialog=0x7f03000e;
        public static final int successresultdialog_shape=0x7f03000f;
        public static final int swipeform=0x7f030010;
        public static final int swipeformng=0x7f030011;
    }
    public static final class id {
        public static final int AuthCodeNgTxt=0x7f0c002d;
        public static final int CheckEntryTopLayout=0x7f0c0000;
        public static final int CheckFormAccountNumberRow=0x7f0c000d;
        public static final int CheckFormButton=0x7f0c0018;
        public static final int ConfirmationScrollView=0x7f0c0019;
        public static final int HistoryLayout=0x7f0c0034;
        public static final int ManualAddress=0x7f0c005e;
        public static final int ManualAddressLbl=0x7f0c005f;
        public static final int ManualAddressTxt=0x7f0c0060;
        public static final int ManualAmountRow=0x7f0c004d;
        public static final int ManualCardNumberRow=0x7f0c0050;
        public static final int ManualCvRow=0x7f0c0058;
        public static final int ManualEmailAddressLbl=0x7f0c0062;
        public static final int ManualEmailRow=0x7f0c0061;
        public static final int ManualEmalAddressTxt=0x7f0c0063;
        public static final int ManualEntryLayout=0x7f0c0046;
        public static final int ManualEntryLbl=0x7f0c0048;
        public static final int ManualEntryScrollView=0x7f0c0045;
        public static final int ManualEntryTopLayout=0x7f0c0047;
        public static final int ManualExpRow=0x7f0c0053;
        public static final int ManualServiceOrderRow=0x7f0c004a;
        public static final int ManualTransmitBtn=0x7f0c0064;
        public static final int ManualZipRow=0x7f0c005b;
        public static final int ReasonNgLbl=0x7f0c0029;
        public static final int ReasonNgTxt=0x7f0c002a;
        public static final int SwipeFormLayout=0x7f0c0069;
        public static final int SwipeFormScrollView=0x7f0c0068;
        public static final int amountLbl=0x7f0c0072;
        public static final int amountRow=0x7f0c0071;
        public static final int amountTxt=0x7f0c0073;
        public static final int appSettings=0x7f0c007c;
        public static final int authCodeText=0x7f0c0066;
        public static final int changeToCheck=0x7f0c0083;
        public static final int changeToManual=0x7f0c007f;
        public static final int changeToSwipe=0x7f0c007e;
        public static final int checkFormAccountLbl=0x7f0c000e;
        public static final int checkFormAccountNumberTxt=0x7f0c000f;
        public static final int checkFormAmountLbl=0x7f0c0008;
        public static final int checkFormAmountRow=0x7f0c0007;
        public static final int checkFormAmountTxt=0x7f0c0009;
        public static final int checkFormButtonRow=0x7f0c0016;
        public static final int checkFormCheckNumberLbl=0x7f0c0011;
        public static final int checkFormCheckNumberRow=0x7f0c0010;
        public static final int checkFormCheckNumberTxt=0x7f0c0012;
        public static final int checkFormEmailLbl=0x7f0c0014;
        public static final int checkFormEmailRow=0x7f0c0013;
        public static final int checkFormEmailTxt=0x7f0c0015;
        public static final int checkFormLbl=0x7f0c0001;
        public static final int checkFormRoutingLbl=0x7f0c000b;
        public static final int checkFormRoutingRow=0x7f0c000a;
        public static final int checkFormRoutingTxt=0x7f0c000c;
        public static final int checkFormServiceOrderLbl=0x7f0c0005;
        public static final int checkFormServiceOrderRow=0x7f0c0004;
        public static final int checkFormServiceOrderTxt=0x7f0c0006;
        public static final int checkFormTable=0x7f0c0003;
        public static final int companyLogo=0x7f0c006b;
        public static final int confAmount=0x7f0c0025;
        public static final int confAmountLbl=0x7f0c0024;
        public static final int confAmountRow=0x7f0c0023;
        public static final int confName=0x7f0c001f;
        public static final int confNameLbl=0x7f0c001e;
        public static final int confNameRow=0x7f0c001d;
        public static final int confServiceOrder=0x7f0c0022;
        public static final int confServiceOrderLbl=0x7f0c0021;
        public static final int confServiceOrderRow=0x7f0c0020;
        public static final int confTable=0x7f0c001c;
        public static final int confirmationButtonTable=0x7f0c001b;
        public static final int confirmationTable=0x7f0c001a;
        public static final int confirmationresponseBtn=0x7f0c002e;
        public static final int connectToSwiperBtn=0x7f0c007a;
        public static final int deleteAllHistory=0x7f0c0082;
        public static final int emailEditText=0x7f0c0076;
        public static final int emailLbl=0x7f0c0075;
        public static final int emailRow=0x7f0c0074;
        public static final int exitApp=0x7f0c0080;
        public static final int history=0x7f0c007d;
        public static final int historyRefresh=0x7f0c0081;
        public static final int invoice_number=0x7f0c0037;
        public static final int invoice_number_value=0x7f0c0038;
        public static final int loadStatus=0x7f0c006c;
        public static final int manualAmountLbl=0x7f0c004e;
        public static final int manualAmountTxt=0x7f0c004f;
        public static final int manualCardNumberLbl=0x7f0c0051;
        public static final int manualCardNumberTxt=0x7f0c0052;
        public static final int manualConfAmount=0x7f0c0043;
        public static final int manualConfAmountLbl=0x7f0c0042;
        public static final int manualConfSoRow=0x7f0c003f;
        public static final int manualCvvLbl=0x7f0c0059;
        public static final int manualCvvTxt=0x7f0c005a;
        public static final int manualEntryYear=0x7f0c0057;
        public static final int manualExpDateLbl=0x7f0c0054;
        public static final int manualExpMonth=0x7f0c0055;
        public static final int manualServiceOrderLbl=0x7f0c004b;
        public static final int manualServiceOrderTxt=0x7f0c004c;
        public static final int manualSoNumber=0x7f0c0041;
        public static final int manualSoNumberLbl=0x7f0c0040;
        public static final int manualZipLbl=0x7f0c005c;
        public static final int manualZipText=0x7f0c005d;
        public static final int reasonText=0x7f0c0030;
        public static final int responseCodeNgLbl=0x7f0c0017;
        public static final int responseCodeNgTxt=0x7f0c0027;
        public static final int resultExit=0x7f0c0033;
        public static final int resultOK=0x7f0c0032;
        public static final int resultTableButtons=0x7f0c0031;
        public static final int root_manual_id=0x7f0c0044;
        public static final int root_swipe_layout_id=0x7f0c0067;
        public static final int scrollView1=0x7f0c0002;
        public static final int serviceOrderLbl=0x7f0c006f;
        public static final int serviceOrderRow=0x7f0c006e;
        public static final int serviceOrderTxt=0x7f0c0070;
        public static final int spacer=0x7f0c006a;
        public static final int spacer1=0x7f0c0056;
        public static final int spinnerTarget=0x7f0c0065;
        public static final int status=0x7f0c0035;
        public static final int status_value=0x7f0c0036;
        public static final int tableLayout1=0x7f0c0049;
        public static final int tableRow1=0x7f0c0026;
        public static final int tableRow2=0x7f0c0028;
        public static final int tableRow3=0x7f0c002b;
        public static final int textView1=0x7f0c002c;
        public static final int topLayout=0x7f0c006d;
        public static final int transactionResultText=0x7f0c002f;
        public static final int transaction_additional_detail=0x7f0c003d;
        public static final int transaction_additional_detail_value=0x7f0c003e;
        public static final int transaction_amount=0x7f0c003b;
        public static final int transaction_amount_value=0x7f0c003c;
        public static final int transaction_date=0x7f0c0039;
        public static final int transaction_date_value=0x7f0c003a;
        public static final int userIdLbl=0x7f0c0078;
        public static final int userIdRow=0x7f0c0077;
        public static final int userIdValueLbl=0x7f0c0079;
        public static final int versionText=0x7f0c007b;
    }
    public static final class drawable {
        public static final int appliedlogistics=0x7f020000;
        public static final int cursor=0x7f020001;
        public static final int exit=0x7f020002;
        public static final int ic_menu_database=0x7f020003;
        public static final int ic_menu_delete=0x7f020004;
        public static final int ic_menu_phone=0x7f020005;
        public static final int ic_menu_refresh=0x7f020006;
        public static final int ic_menu_smalltiles=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int more=0x7f020009;
        public static final int prdgwdevenv=0x7f02000a;
        public static final int prdgwlocaenvl=0x7f02000b;
        public static final int prdgwlocalenv=0x7f02000c;
        public static final int prdgwtestenv=0x7f02000d;
        public static final int testmode=0x7f02000e;
        public static final int testmodedev=0x7f02000f;
        public static final int testmodeempty=0x7f020010;
        public static final int testmodelocal=0x7f020011;
        public static final int testmodeproduction=0x7f020012;
        public static final int testmodetest=0x7f020013;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int amountLength=0x7f060002;
        public static final int fiftydb=0x7f060003;
        public static final int fivepixelpadding=0x7f060004;
        public static final int fortyDp=0x7f060005;
        public static final int fourteendp=0x7f060006;
        public static final int oneHundredTwentyPx=0x7f060007;
        public static final int serviceOrderTxtLength=0x7f060008;
        public static final int seventyFivedp=0x7f060009;
        public static final int tenPxPadding=0x7f06000a;
        public static final int twelvedp=0x7f06000b;
        public static final int twentydp=0x7f06000c;
        public static final int twentyfiveDp=0x7f06000d;
    }
    public static final class color {
        public static final int black=0x7f080000;
        public static final int green=0x7f080001;
        public static final int magenta=0x7f080002;
        public static final int red=0x7f080003;
        public static final int transparent=0x7f080004;
        public static final int white=0x7f080005;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int FontSizeValues=0x7f070000;
        public static final int FontSizes=0x7f070001;
        public static final int environment_entries=0x7f070002;
        public static final int environment_values=0x7f070003;
        public static final int month_array=0x7f070004;
    }
}
