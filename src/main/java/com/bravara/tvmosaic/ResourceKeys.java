/*
 * Defines a flat table of public static String fields whose values are fixed identifier strings,
 * each beginning with IDS_. The fields are grouped loosely by screen or feature: dialogs, genres,
 * channel scanning, schedules and timers, product status, settings, backup and server setup. The
 * class has no methods, so callers read a field by its Java name and pass the string on. The
 * string value, not the Java name, is what any later lookup matches. The values are set by normal
 * static initialisation when the class is first loaded, and nothing else orders their use.
 */
package com.bravara.tvmosaic;

/**
 * No constructor is declared, so Java supplies a public no-argument one. Creating an instance adds
 * nothing, because every member is static and is reached as ResourceKeys.FieldName.
 */
public class ResourceKeys {
    /**
     * None of these fields is final, so any code can assign a new string at run time, and every
     * later reader sees that new value. Because they are not compile-time constants, other classes
     * read the current value rather than a copy inlined when they were compiled. For the same
     * reason, none of them can be used as a case label in a switch statement.
     */
    public static String DatesPageTitle = "IDS_DATES_PAGE_TITLE";
    public static String Copyright = "IDS_COPYRIGHT";
    public static String Duration = "IDS_DURATION";
    /**
     * Keys ending in Msg name a message rather than holding its text. The literal here stays the
     * same whatever language is shown; only the text resolved from it can differ.
     */
    public static String UnauthorisedErrorMsg = "IDS_UNAUTHORISED_ERROR_MSG";
    public static String SearchKeywordsErrorMsg = "IDS_SEARCH_KEYWORDS_ERROR_MSG";
    public static String ProgramNotFoundMsg = "IDS_PROGRAM_NOT_FOUND_MSG";
    /**
     * SortByName and SortByNumber are two separate keys for two labels. This class stores no sort
     * state, so which order is active has to be tracked by the code that reads these keys.
     */
    public static String SortByName = "IDS_SORT_BY_NAME";
    public static String SortByNumber = "IDS_SORT_BY_NUMBER";
    public static String Transcoding = "IDS_TRANSCODING";
    public static String TranscodingDesc = "IDS_TRANSCODING_DESC";
    /**
     * SizeGbString and SizeTbString are separate strings from the FileSize keys further down.
     * Editing one set leaves the other set unchanged.
     */
    public static String SizeGbString = "IDS_SIZE_GB_STRING";
    public static String SizeTbString = "IDS_SIZE_TB_STRING";
    public static String RecordingsNotFound = "IDS_RECORDINGS_NOT_FOUND";
    /**
     * The Dlg keys form one family for dialog titles and buttons. The plain Yes and No keys
     * further down hold IDS_YES and IDS_NO, which differ from IDS_DLG_BUTTON_YES and
     * IDS_DLG_BUTTON_NO here. Switching a button from one field to the other therefore changes
     * which entry is looked up.
     */
    public static String DlgTitleInfo = "IDS_DLG_TITLE_INFO";
    public static String DlgTitleAttention = "IDS_DLG_TITLE_ATTENTION";
    public static String DlgButtonOk = "IDS_DLG_BUTTON_OK";
    public static String DlgButtonYes = "IDS_DLG_BUTTON_YES";
    public static String DlgButtonNo = "IDS_DLG_BUTTON_NO";
    public static String RecordInfoDlgStopText = "IDS_RECORD_INFO_DLG_STOP_TEXT";
    public static String RecordInfoDlgRemoveText = "IDS_RECORD_INFO_DLG_REMOVE_TEXT";
    public static String YearHeader = "IDS_YEAR_HEADER";
    public static String ExitDvblinkConfirmDlg = "IDS_EXIT_DVBLINK_CONFIRM_DLG";
    public static String Season = "IDS_SEASON";
    public static String Episode = "IDS_EPISODE";
    public static String Sorting = "IDS_SORTING";
    public static String Profiles = "IDS_PROFILES";
    public static String None = "IDS_NONE";
    public static String SettingsPageTitle = "IDS_SETTINGS_PAGE_TITLE";
    /**
     * The genre keys run from GenreNews to GenreAdult as one block of separate fields. No array or
     * enum collects them, so code that builds a full genre list has to name each field, and it has
     * to be extended by hand when a genre key is added.
     */
    public static String GenreNews = "IDS_GENRE_NEWS";
    public static String GenreKids = "IDS_GENRE_KIDS";
    public static String GenreMovie = "IDS_GENRE_MOVIE";
    public static String GenreSport = "IDS_GENRE_SPORT";
    public static String GenreDocumentary = "IDS_GENRE_DOCUMENTARY";
    public static String GenreAction = "IDS_GENRE_ACTION";
    public static String GenreComedy = "IDS_GENRE_COMEDY";
    public static String GenreDrama = "IDS_GENRE_DRAMA";
    public static String GenreEdu = "IDS_GENRE_EDU";
    public static String GenreHorror = "IDS_GENRE_HORROR";
    public static String GenreMusic = "IDS_GENRE_MUSIC";
    public static String GenreReality = "IDS_GENRE_REALITY";
    public static String GenreRomance = "IDS_GENRE_ROMANCE";
    public static String GenreSciFi = "IDS_GENRE_SCIFI";
    public static String GenreSerial = "IDS_GENRE_SERIAL";
    public static String GenreSoap = "IDS_GENRE_SOAP";
    public static String GenreSpecial = "IDS_GENRE_SPECIAL";
    public static String GenreThriller = "IDS_GENRE_THRILLER";
    public static String GenreAdult = "IDS_GENRE_ADULT";
    public static String LikeThis = "IDS_LIKE_THIS";
    /**
     * The value does not break the field name at every capital letter: NoProgInfoAvailable holds
     * IDS_NO_PROGINFO_AVAILABLE, not IDS_NO_PROG_INFO_AVAILABLE. Deriving a key by inserting
     * underscores into the field name would miss this, so always read the literal.
     */
    public static String NoProgInfoAvailable = "IDS_NO_PROGINFO_AVAILABLE";
    public static String Favorites = "IDS_FAVORITES";
    public static String Remove = "IDS_REMOVE";
    public static String AddSchedule = "IDS_ADD_SCHEDULE";
    public static String KeepItems = "IDS_KEEP_ITEMS";
    public static String RecordTime = "IDS_RECORD_TIME";
    public static String Period = "IDS_PERIOD";
    /**
     * The period keys join their words: OneDay holds IDS_ONEDAY, and TwoDays, FourDays, OneWeek
     * and TwoWeeks follow the same joined form. These fields carry only text keys; no day count is
     * stored alongside them in this class.
     */
    public static String OneDay = "IDS_ONEDAY";
    public static String TwoDays = "IDS_TWODAYS";
    public static String FourDays = "IDS_FOURDAYS";
    public static String OneWeek = "IDS_ONEWEEK";
    public static String TwoWeeks = "IDS_TWOWEEKS";
    public static String TvGuideSettings = "IDS_TV_GUIDE_SETTINGS";
    public static String TvGuideSettingsDesc = "IDS_TV_GUIDE_SETTINGS_DESC";
    public static String About = "IDS_ABOUT";
    public static String AboutDesc = "IDS_ABOUT_DESC";
    public static String ShowChannelNumber = "IDS_SHOW_CHANNEL_NUMBER";
    public static String ShowChannelNumberDesc = "IDS_SHOW_CHANNEL_NUMBER_DESC";
    public static String UseProgramColors = "IDS_USE_PROGRAM_COLORS";
    public static String UseProgramColorsDesc = "IDS_USE_PROGRAM_COLORS_DESC";
    public static String LanguageDesc = "IDS_LANGUAGE_DESC";
    public static String WebLink = "IDS_WEB_LINK";
    public static String BitrateTitle = "IDS_BITRATE_TITLE";
    public static String BitrateDesc = "IDS_BITRATE_DESC";
    public static String ScreenResolution = "IDS_SCREEN_RESOLUTION";
    public static String ScreenResolutionDesc = "IDS_SCREEN_RESOLUTION_DESC";
    /**
     * Anytime and All are generic labels with no filter attached. Whatever range or selection they
     * stand for has to be held by the code that shows them.
     */
    public static String Anytime = "IDS_ANYTIME";
    public static String All = "IDS_ALL";
    public static String Stop = "IDS_STOP";
    public static String Schedules = "IDS_SCHEDULES";
    public static String Timers = "IDS_TIMERS";
    public static String ChannelsAndGuidePageTitle = "IDS_CHANNELS_AND_GUIDE_PAGE_TITLE";
    public static String TunersDesc = "IDS_TUNERS_DESC";
    /**
     * Most scan steps come as a Title and Desc pair here: device, standards, items, networks,
     * manual scan and results. Save and cancel button keys follow. Adding a step in the same style
     * means adding both a Title and a Desc field with matching IDS_ literals.
     */
    public static String StartChannelScan = "IDS_START_CHANNEL_SCAN";
    public static String ScanDeviceTitle = "IDS_SCAN_DEVICE_TITLE";
    public static String ScanDeviceDesc = "IDS_SCAN_DEVICE_DESC";
    public static String ScanStandardsTitle = "IDS_SCAN_STANDARDS_TITLE";
    public static String ScanStandardsDesc = "IDS_SCAN_STANDARDS_DESC";
    public static String ScanItemsTitle = "IDS_SCAN_ITEMS_TITLE";
    public static String ScanItemsDesc = "IDS_SCAN_ITEMS_DESC";
    public static String ScanNetworksTitle = "IDS_SCAN_NETWORKS_TITLE";
    public static String ScanNetworksDesc = "IDS_SCAN_NETWORKS_DESC";
    public static String ScanManualScanTitle = "IDS_SCAN_MANUAL_SCAN_TITLE";
    public static String ScanManualScanDesc = "IDS_SCAN_MANUAL_SCAN_DESC";
    public static String ScanResultsTitle = "IDS_SCAN_RESULTS_TITLE";
    public static String ScanResultsDesc = "IDS_SCAN_RESULTS_DESC";
    public static String ScanSaveButton = "IDS_SCAN_SAVE_BUTTON";
    public static String ScanCancelButton = "IDS_SCAN_CANCEL_BUTTON";
    /**
     * FirstSetup and FirstSetupTvmLive are two distinct keys. Choosing one field over the other
     * selects a different entry, even though both belong to the first-setup group.
     */
    public static String FirstSetup = "IDS_FIRST_SETUP";
    public static String FirstSetupTvmLive = "IDS_FIRST_SETUP_TVM_LIVE";
    /**
     * The Empty and Missing keys here name texts for lists that come back empty or for a device
     * that cannot be found. This class does not itself detect any of those conditions.
     */
    public static String EmptyDeviceList = "IDS_EMPTY_DEVICE_LIST";
    public static String MissingDevice = "IDS_MISSING_DEVICE";
    public static String ChannelsFound = "IDS_CHANNELS_FOUND";
    public static String ScanInProgress = "IDS_SCAN_IN_PROGRESS";
    public static String EmptyNetworkList = "IDS_EMPTY_NETWORK_LIST";
    public static String EmptyChannelList = "IDS_EMPTY_CHANNEL_LIST";
    public static String PlayHelpText = "IDS_PLAY_HELP_TEXT";
    public static String Exit = "IDS_EXIT";
    public static String NewOnly = "IDS_NEW_ONLY";
    public static String ListMode = "IDS_LIST_MODE";
    /**
     * StatusFailed and StatusCanceled are the only status keys in this stretch. Any other status a
     * caller needs to show must come from a different key.
     */
    public static String StatusFailed = "IDS_STATUS_FAILED";
    public static String StatusCanceled = "IDS_STATUS_CANCELED";
    public static String Audio = "IDS_AUDIO";
    public static String Subtitles = "IDS_SUBTITLES";
    public static String PlayerSettings = "IDS_PLAYER_SETTINGS";
    public static String PlayerSettingsDesc = "IDS_PLAYER_SETTINGS_DESC";
    public static String AudioPassthrough = "IDS_AUDIO_PASSTHROUGH";
    public static String AudioPassthroughDesc = "IDS_AUDIO_PASSTHROUGH_DESC";
    public static String UnknownTarget = "IDS_UNKNOWN_TARGET";
    public static String DlgButtonCancel = "IDS_DLG_BUTTON_CANCEL";
    public static String Deinterlacing = "IDS_DEINTERLACING";
    public static String DeinterlacingDesc = "IDS_DEINTERLACING_DESC";
    public static String RefreshRate = "IDS_REFRESH_RATE";
    public static String RefreshRateDesc = "IDS_REFRESH_RATE_DESC";
    /**
     * Default, Auto, On and Off are generic option labels that are not tied to any one setting.
     * Several settings can show the same text by reading the same field.
     */
    public static String Default = "IDS_DEFAULT";
    public static String Auto = "IDS_AUTO";
    public static String On = "IDS_ON";
    public static String Off = "IDS_OFF";
    public static String Scan = "IDS_SCAN";
    public static String Refresh = "IDS_REFRESH";
    /**
     * PlayButtonTitle here and RecordButtonTitle and SendToButtonTitle further down are separate
     * keys. Renaming one button's key does not move the others.
     */
    public static String PlayButtonTitle = "IDS_PLAY_BUTTON_TITLE";
    public static String TunersAndChannelScan = "IDS_TUNERS_AND_CHANNEL_SCAN";
    public static String TunersAndChannelScanDesc = "IDS_TUNERS_AND_CHANNEL_SCAN_DESC";
    public static String Tuners = "IDS_TUNERS";
    public static String SearchProgramsPageTitle = "IDS_SEARCH_PROGRAMS_PAGE_TITLE";
    /**
     * ScanCountryNotListed sits next to the Title and Desc pair for country selection. It is its
     * own key, so its text is looked up independently of the country list.
     */
    public static String ScanCountryTitle = "IDS_SCAN_COUNTRY_TITLE";
    public static String ScanCountryDesc = "IDS_SCAN_COUNTRY_DESC";
    public static String ScanCountryNotListed = "IDS_SCAN_COUNTRY_NOT_LISTED";
    public static String TunerNotConnectedDescription = "IDS_TUNER_NOT_CONNECTED_DESCRIPTION";
    public static String TunerNotConnectedTitle = "IDS_TUNER_NOT_CONNECTED_TITLE";
    public static String PlayLastChannel = "IDS_PLAY_LAST_CHANNEL";
    public static String PlayLastChannelDesc = "IDS_PLAY_LAST_CHANNEL_DESC";
    public static String Now = "IDS_NOW";
    public static String ScanDetailsButton = "IDS_SCAN_DETAILS_BUTTON";
    public static String ScanCompleted = "IDS_SCAN_COMPLETED";
    /**
     * VisibilityAllInvisible is separate from the check-all and uncheck-all keys further down.
     * They share a prefix but not a value.
     */
    public static String VisibilityAllInvisible = "IDS_VISIBILITY_ALL_INVISIBLE";
    /**
     * The SettingsAdviser keys mostly pair an action with a Desc key: link, remove link and rename
     * link. SettingsAdviserRemoveDialogConfirm and SettingsAdviserRenameDialogDesc are unpaired.
     * The Adviser keys that follow cover profile creation and like or dislike ratings.
     */
    public static String SettingsAdviser = "IDS_SETTINGS_ADVISER";
    public static String SettingsAdviserDesc = "IDS_SETTINGS_ADVISER_DESC";
    public static String SettingsAdviserLink = "IDS_SETTINGS_ADVISER_LINK";
    public static String SettingsAdviserLinkDesc = "IDS_SETTINGS_ADVISER_LINK_DESC";
    public static String SettingsAdviserRemoveLink = "IDS_SETTINGS_ADVISER_REMOVE_LINK";
    public static String SettingsAdviserRemoveLinkDesc = "IDS_SETTINGS_ADVISER_REMOVE_LINK_DESC";
    public static String SettingsAdviserRemoveDialogConfirm = "IDS_SETTINGS_ADVISER_REMOVE_DIALOG_CONFIRM";
    public static String SettingsAdviserRenameLink = "IDS_SETTINGS_ADVISER_RENAME_LINK";
    public static String SettingsAdviserRenameLinkDesc = "IDS_SETTINGS_ADVISER_RENAME_LINK_DESC";
    public static String SettingsAdviserRenameDialogDesc = "IDS_SETTINGS_ADVISER_RENAME_DIALOG_DESC";
    public static String AdviserCreateProfile = "IDS_ADVISER_CREATE_PROFILE";
    public static String AdviserRateLike = "IDS_ADVISER_RATE_LIKE";
    public static String AdviserRateDislike = "IDS_ADVISER_RATE_DISLIKE";
    public static String SettingsEpgLink = "IDS_SETTINGS_EPG_LINK";
    public static String SettingsEpgLinkDesc = "IDS_SETTINGS_EPG_LINK_DESC";
    /**
     * The five Channel keys name channel kinds and access types as plain text keys. No flag or
     * numeric code is attached here, so mapping a channel's properties to one of these keys is
     * done elsewhere.
     */
    public static String ChannelTv = "IDS_CHANNEL_TV";
    public static String ChannelRadio = "IDS_CHANNEL_RADIO";
    public static String ChannelData = "IDS_CHANNEL_DATA";
    public static String ChannelFta = "IDS_CHANNEL_FTA";
    public static String ChannelEncrypted = "IDS_CHANNEL_ENCRYPTED";
    public static String ChannelVisibility = "IDS_CHANNEL_VISIBILITY";
    public static String ChannelVisibilityDesc = "IDS_CHANNEL_VISIBILITY_DESC";
    public static String SettingsGeneral = "IDS_SETTINGS_GENERAL";
    public static String SettingsGeneralDesc = "IDS_SETTINGS_GENERAL_DESC";
    public static String SettingsAdvanced = "IDS_SETTINGS_ADVANCED";
    public static String SettingsAdvancedDesc = "IDS_SETTINGS_ADVANCED_DESC";
    public static String SettingsMiscellaneous = "IDS_SETTINGS_MISCELLANEOUS";
    public static String SettingsMiscellaneousDesc = "IDS_SETTINGS_MISCELLANEOUS_DESC";
    /**
     * SettingsRepairDb, its Desc key and SettingsRepairDbSuccess form a three-key group. There is
     * no separate failure key in this group.
     */
    public static String SettingsRepairDb = "IDS_SETTINGS_REPAIR_DB";
    public static String SettingsRepairDbDesc = "IDS_SETTINGS_REPAIR_DB_DESC";
    public static String SettingsRepairDbSuccess = "IDS_SETTINGS_REPAIR_DB_SUCCESS";
    public static String SettingsAdvancedPageTitle = "IDS_SETTINGS_ADVANCED_PAGE_TITLE";
    /**
     * ScanPressBackTwice is a text key only. Counting the presses it describes is not done by
     * anything in this class.
     */
    public static String ScanPressBackTwice = "IDS_SCAN_PRESS_BACK_TWICE";
    public static String TimeshiftingDesc = "IDS_TIMESHIFTING_DESC";
    public static String Timeshifting = "IDS_TIMESHIFTING";
    public static String SearchKeywordsHint = "IDS_SEARCH_KEYWORDS_HINT";
    public static String SearchExactMatch = "IDS_SEARCH_EXACT_MATCH";
    public static String SearchOnlyInName = "IDS_SEARCH_ONLY_IN_NAME";
    public static String SearchClearAll = "IDS_SEARCH_CLEAR_ALL";
    public static String SearchChannels = "IDS_SEARCH_CHANNELS";
    public static String SearchGenres = "IDS_SEARCH_GENRES";
    public static String RecordedTvPageTitle = "IDS_RECORDED_TV_PAGE_TITLE";
    /**
     * These six Desc...Msg keys cover Expired, NoLicenseFile, NoSubscription, Subscribed,
     * WrongFingerprint and SubscriptionExpired. Free, Trial and Registration have their Desc keys
     * further down, where the last two end in MsgM. The ten SettingsProductStatus keys include
     * CouponRequired, which has no Desc key in this class.
     */
    public static String SettingsProductDescExpiredMsg = "IDS_SETTINGS_PRODUCT_DESC_EXPIRED_MSG";
    public static String SettingsProductDescNoLicenseFileMsg = "IDS_SETTINGS_PRODUCT_DESC_NO_LICENSE_FILE_MSG";
    public static String SettingsProductDescNoSubscriptionMsg = "IDS_SETTINGS_PRODUCT_DESC_NO_SUBSCRIPTION_MSG";
    public static String SettingsProductDescSubscribedMsg = "IDS_SETTINGS_PRODUCT_DESC_SUBSCRIBED_MSG";
    public static String SettingsProductDescWrongFingerprintMsg = "IDS_SETTINGS_PRODUCT_DESC_WRONG_FINGERPRINT_MSG";
    public static String SettingsProductDescSubscriptionExpiredMsg = "IDS_SETTINGS_PRODUCT_DESC_SUBSCRIPTION_EXPIRED_MSG";
    public static String SettingsProductLicenseInfo = "IDS_SETTINGS_PRODUCT_LICENSE_INFO";
    public static String SettingsProductLicenseInfoMachine = "IDS_SETTINGS_PRODUCT_LICENSE_INFO_MACHINE";
    public static String SettingsProductProducts = "IDS_SETTINGS_PRODUCT_PRODUCTS";
    public static String SettingsProductProductsDesc = "IDS_SETTINGS_PRODUCT_PRODUCTS_DESC";
    public static String SettingsProductActivateDesc = "IDS_SETTINGS_PRODUCT_ACTIVATE_DESC";
    public static String SettingsProductActivateProduct = "IDS_SETTINGS_PRODUCT_ACTIVATE_PRODUCT";
    public static String SettingsProductActivateProductDesc = "IDS_SETTINGS_PRODUCT_ACTIVATE_PRODUCT_DESC";
    public static String SettingsProductActivateTrial = "IDS_SETTINGS_PRODUCT_ACTIVATE_TRIAL";
    public static String SettingsProductActivateTrialDesc = "IDS_SETTINGS_PRODUCT_ACTIVATE_TRIAL_DESC";
    /**
     * SettingsProductEmail, SettingsProductUsername and SettingsProductKey label input fields.
     * Each one has a matching SettingsProductInvalid key for rejected input: email, name and key.
     */
    public static String SettingsProductEmail = "IDS_SETTINGS_PRODUCT_EMAIL";
    public static String SettingsProductUsername = "IDS_SETTINGS_PRODUCT_USERNAME";
    public static String SettingsProductKey = "IDS_SETTINGS_PRODUCT_KEY";
    public static String SettingsProductInvalidEmail = "IDS_SETTINGS_PRODUCT_INVALID_EMAIL";
    public static String SettingsProductInvalidName = "IDS_SETTINGS_PRODUCT_INVALID_NAME";
    public static String SettingsProductInvalidKey = "IDS_SETTINGS_PRODUCT_INVALID_KEY";
    /**
     * The update keys are split across two blocks. This block holds link, desc, update and check;
     * the block further down adds CheckDesc and the Actual, InProgress and NeedsUpdate pairs.
     * Search both blocks before adding a new update key.
     */
    public static String SettingsUpdateLink = "IDS_SETTINGS_UPDATE_LINK";
    public static String SettingsUpdateDesc = "IDS_SETTINGS_UPDATE_DESC";
    public static String SettingsUpdateUpdate = "IDS_SETTINGS_UPDATE_UPDATE";
    public static String SettingsUpdateUpdateDesc = "IDS_SETTINGS_UPDATE_UPDATE_DESC";
    public static String SettingsUpdateCheck = "IDS_SETTINGS_UPDATE_CHECK";
    /**
     * The EPG mapping keys come as link and Desc pairs for auto, manual and reset mapping. Skip,
     * select-channel, default-source and not-found keys follow, and more SettingsEpg keys appear
     * further down the file.
     */
    public static String SettingsEpgSources = "IDS_SETTINGS_EPG_SOURCES";
    public static String SettingsEpgSourcesDesc = "IDS_SETTINGS_EPG_SOURCES_DESC";
    public static String SettingsEpgAutoMappingLink = "IDS_SETTINGS_EPG_AUTO_MAPPING_LINK";
    public static String SettingsEpgAutoMappingLinkDesc = "IDS_SETTINGS_EPG_AUTO_MAPPING_LINK_DESC";
    public static String SettingsEpgManualMappingLink = "IDS_SETTINGS_EPG_MANUAL_MAPPING_LINK";
    public static String SettingsEpgManualMappingLinkDesc = "IDS_SETTINGS_EPG_MANUAL_MAPPING_LINK_DESC";
    public static String SettingsEpgResetMappingLink = "IDS_SETTINGS_EPG_RESET_MAPPING_LINK";
    public static String SettingsEpgResetMappingLinkDesc = "IDS_SETTINGS_EPG_RESET_MAPPING_LINK_DESC";
    public static String SettingsEpgSkipChannel = "IDS_SETTINGS_EPG_SKIP_CHANNEL";
    public static String SettingsEpgSkipChannelDesc = "IDS_SETTINGS_EPG_SKIP_CHANNEL_DESC";
    public static String SettingsEpgSelectChannel = "IDS_SETTINGS_EPG_SELECT_CHANNEL";
    public static String SettingsEpgDefaultSource = "IDS_SETTINGS_EPG_DEFAULT_SOURCE";
    public static String SettingsEpgSourcesNotFound = "IDS_SETTINGS_EPG_SOURCES_NOT_FOUND";
    /**
     * The ten status keys run Free, Trial, Registered, Expired, NoLicenseFile, WrongFingerprint,
     * CouponRequired, Subscribed, SubscriptionExpired and NoSubscription. Picking the right key
     * for a licence state has to be done by the caller, since this class holds only the strings.
     */
    public static String SettingsProductStatusFree = "IDS_SETTINGS_PRODUCT_STATUS_FREE";
    public static String SettingsProductStatusTrial = "IDS_SETTINGS_PRODUCT_STATUS_TRIAL";
    public static String SettingsProductStatusRegistered = "IDS_SETTINGS_PRODUCT_STATUS_REGISTERED";
    public static String SettingsProductStatusExpired = "IDS_SETTINGS_PRODUCT_STATUS_EXPIRED";
    public static String SettingsProductStatusNoLicenseFile = "IDS_SETTINGS_PRODUCT_STATUS_NO_LICENSE_FILE";
    public static String SettingsProductStatusWrongFingerprint = "IDS_SETTINGS_PRODUCT_STATUS_WRONG_FINGERPRINT";
    public static String SettingsProductStatusCouponRequired = "IDS_SETTINGS_PRODUCT_STATUS_COUPON_REQUIRED";
    public static String SettingsProductStatusSubscribed = "IDS_SETTINGS_PRODUCT_STATUS_SUBSCRIBED";
    public static String SettingsProductStatusSubscriptionExpired = "IDS_SETTINGS_PRODUCT_STATUS_SUBSCRIPTION_EXPIRED";
    public static String SettingsProductStatusNoSubscription = "IDS_SETTINGS_PRODUCT_STATUS_NO_SUBSCRIPTION";
    public static String SettingsProductDescFreeMsg = "IDS_SETTINGS_PRODUCT_DESC_FREE_MSG";
    public static String SettingsProductDescTrialMsgM = "IDS_SETTINGS_PRODUCT_DESC_TRIAL_MSG_M";
    public static String SettingsProductDescRegistrationMsgM = "IDS_SETTINGS_PRODUCT_DESC_REGISTRATION_MSG_M";
    public static String MediaLibraryPageTitle = "IDS_MEDIA_LIBRARY_PAGE_TITLE";
    /**
     * The Timers keys cover the cancel choice between one timer and the whole schedule, plus an
     * empty-list text. TimersInfoDlgCancelTimerText appears much further down, so the group is not
     * in one block.
     */
    public static String TimersInfoDlgCancelWhatText = "IDS_TIMERS_INFO_DLG_CANCEL_WHAT_TEXT";
    public static String TimersCancelOne = "IDS_TIMERS_CANCEL_ONE";
    public static String TimersCancelSchedule = "IDS_TIMERS_CANCEL_SCHEDULE";
    public static String TimersNoTimersFound = "IDS_TIMERS_NO_TIMERS_FOUND";
    public static String RecordButtonTitle = "IDS_RECORD_BUTTON_TITLE";
    /**
     * DlgTitleWhatToRecord heads a choice between WhatToRecordThisEpisode and WhatToRecordSeries.
     * These are two separate keys, and the choice itself is not stored here.
     */
    public static String DlgTitleWhatToRecord = "IDS_DLG_TITLE_WHAT_TO_RECORD";
    public static String WhatToRecordThisEpisode = "IDS_WHAT_TO_RECORD_THIS_EPISODE";
    public static String WhatToRecordSeries = "IDS_WHAT_TO_RECORD_SERIES";
    public static String Profile = "IDS_PROFILE";
    public static String DiskSpace = "IDS_DISK_SPACE";
    /**
     * The schedule keys cover list texts (none found, once, repeating, manual, EPG, pattern) and
     * then property texts with Desc keys. ScheduleStartMarginDesc and ScheduleEndMarginDesc sit
     * much further down, apart from their titles here.
     */
    public static String SchedulesNoSchedulesFound = "IDS_SCHEDULES_NO_SCHEDULES_FOUND";
    public static String SchedulesRecordOnce = "IDS_SCHEDULES_RECORD_ONCE";
    public static String SchedulesRepeating = "IDS_SCHEDULES_REPEATING";
    public static String SchedulesManual = "IDS_SCHEDULES_MANUAL";
    public static String SchedulesEpg = "IDS_SCHEDULES_EPG";
    public static String SchedulesPattern = "IDS_SCHEDULES_PATTERN";
    public static String ScheduleProperties = "IDS_SCHEDULE_PROPERTIES";
    public static String ScheduleStartMargin = "IDS_SCHEDULE_START_MARGIN";
    public static String ScheduleEndMargin = "IDS_SCHEDULE_END_MARGIN";
    public static String ScheduleOnTime = "IDS_SCHEDULE_ON_TIME";
    public static String ScheduleCancel = "IDS_SCHEDULE_CANCEL";
    public static String ScheduleCancelDesc = "IDS_SCHEDULE_CANCEL_DESC";
    public static String ScheduleCancelWarn = "IDS_SCHEDULE_CANCEL_WARN";
    public static String ScheduleNewOnlyDesc = "IDS_SCHEDULE_NEW_ONLY_DESC";
    public static String ScheduleRecordTimeDesc = "IDS_SCHEDULE_RECORD_TIME_DESC";
    public static String ScheduleKeepItemsDesc = "IDS_SCHEDULE_KEEP_ITEMS_DESC";
    public static String SettingsUpdateCheckDesc = "IDS_SETTINGS_UPDATE_CHECK_DESC";
    public static String SettingsUpdateActual = "IDS_SETTINGS_UPDATE_ACTUAL";
    public static String SettingsUpdateActualDesc = "IDS_SETTINGS_UPDATE_ACTUAL_DESC";
    public static String SettingsUpdateInProgress = "IDS_SETTINGS_UPDATE_IN_PROGRESS";
    public static String SettingsUpdateInProgressDesc = "IDS_SETTINGS_UPDATE_IN_PROGRESS_DESC";
    public static String SettingsUpdateNeedsUpdate = "IDS_SETTINGS_UPDATE_NEEDS_UPDATE";
    public static String SettingsUpdateNeedsUpdateDesc = "IDS_SETTINGS_UPDATE_NEEDS_UPDATE_DESC";
    /**
     * FileSizeByte covers the unit without a prefix, and the six prefix keys follow in the order
     * K, M, G, T, P, E. Nothing here pairs a prefix with a multiplier, so a caller formatting a
     * size supplies both the scaling and the choice of key.
     */
    public static String FileSize = "IDS_FILE_SIZE";
    public static String FileSizeByte = "IDS_FILE_SIZE_BYTE";
    public static String FileSizePrefixK = "IDS_FILE_SIZE_PREFIX_K";
    public static String FileSizePrefixM = "IDS_FILE_SIZE_PREFIX_M";
    public static String FileSizePrefixG = "IDS_FILE_SIZE_PREFIX_G";
    public static String FileSizePrefixT = "IDS_FILE_SIZE_PREFIX_T";
    public static String FileSizePrefixP = "IDS_FILE_SIZE_PREFIX_P";
    public static String FileSizePrefixE = "IDS_FILE_SIZE_PREFIX_E";
    /**
     * The network server keys include separate Desc and TouchDesc variants. A caller picks one of
     * the two fields, and each resolves independently.
     */
    public static String SettingsNetworkServer = "IDS_SETTINGS_NETWORK_SERVER";
    public static String SettingsNetworkServerDesc = "IDS_SETTINGS_NETWORK_SERVER_DESC";
    public static String SettingsNetworkServerTouchDesc = "IDS_SETTINGS_NETWORK_SERVER_TOUCH_DESC";
    public static String SettingsNetworkServerLink = "IDS_SETTINGS_NETWORK_SERVER_LINK";
    public static String SettingsNetworkServerNoServer = "IDS_SETTINGS_NETWORK_SERVER_NO_SERVER";
    /**
     * LocalServerName and the ServerSelection pair are separate from the manual server keys
     * further down. Both groups refer to servers but share no values.
     */
    public static String LocalServerName = "IDS_LOCAL_SERVER_NAME";
    public static String ServerSelection = "IDS_SERVER_SELECTION";
    public static String ServerSelectionDesc = "IDS_SERVER_SELECTION_DESC";
    public static String AllRecordingsSortedBy = "IDS_ALL_RECORDINGS_SORTED_BY";
    public static String RecordingInProgress = "IDS_RECORDING_IN_PROGRESS";
    public static String TimersInfoDlgCancelTimerText = "IDS_TIMERS_INFO_DLG_CANCEL_TIMER_TEXT";
    public static String Language = "IDS_LANGUAGE";
    public static String RepeatDesc = "IDS_REPEAT_DESC";
    /**
     * The weekday keys run in the order Sunday through Saturday, seven fields in all. A caller
     * that indexes days must keep its own mapping, since no array here fixes an index for each
     * field.
     */
    public static String Sunday = "IDS_SUNDAY";
    public static String Monday = "IDS_MONDAY";
    public static String Tuesday = "IDS_TUESDAY";
    public static String Wednesday = "IDS_WEDNESDAY";
    public static String Thursday = "IDS_THURSDAY";
    public static String Friday = "IDS_FRIDAY";
    public static String Saturday = "IDS_SATURDAY";
    public static String DateDesc = "IDS_DATE_DESC";
    public static String StartTimeDesc = "IDS_START_TIME_DESC";
    public static String EndTimeDesc = "IDS_END_TIME_DESC";
    public static String AddNewRecording = "IDS_ADD_NEW_RECORDING";
    public static String AddNewRecordingDesc = "IDS_ADD_NEW_RECORDING_DESC";
    public static String Track = "IDS_TRACK";
    /**
     * Like the period keys, SendToTargets joins SEND and TO, holding IDS_SENDTO_TARGETS.
     * SendToButtonTitle, SendToBkgSubmitted and SendToNoTargets further down use the same
     * IDS_SENDTO form.
     */
    public static String SendToTargets = "IDS_SENDTO_TARGETS";
    public static String SendToTargetsDesc = "IDS_SENDTO_TARGETS_DESC";
    public static String SearchButton = "IDS_SEARCH_BUTTON";
    public static String AddScheduleButton = "IDS_ADD_SCHEDULE_BUTTON";
    public static String SearchScheduleAdded = "IDS_SEARCH_SCHEDULE_ADDED";
    public static String Cancel = "IDS_CANCEL";
    public static String Save = "IDS_SAVE";
    /**
     * The three Visibility keys here label bulk actions and the all-channels entry. They carry no
     * state about which channels are checked.
     */
    public static String VisibilityCheckAll = "IDS_VISIBILITY_CHECK_ALL";
    public static String VisibilityUncheckAll = "IDS_VISIBILITY_UNCHECK_ALL";
    public static String VisibilityAllChannels = "IDS_VISIBILITY_ALL_CHANNELS";
    public static String TooManyChannelsWarning = "IDS_TOO_MANY_CHANNELS_WARNING";
    public static String AddNewDevice = "IDS_ADD_NEW_DEVICE";
    public static String ScheduleStartMarginDesc = "IDS_SCHEDULE_START_MARGIN_DESC";
    public static String ScheduleEndMarginDesc = "IDS_SCHEDULE_END_MARGIN_DESC";
    public static String Yes = "IDS_YES";
    public static String No = "IDS_NO";
    public static String ScheduleRecordTimeAround = "IDS_SCHEDULE_RECORD_TIME_AROUND";
    public static String CreateNewRecProfileInfo = "IDS_CREATE_NEW_REC_PROFILE_INFO";
    /**
     * PromptNewServerAddress and PromptNewServerPort are prompt texts. The ServerManual keys give
     * titles, Desc texts and separate Invalid keys for port and address. ServerManualName has no
     * Desc key.
     */
    public static String PromptNewServerAddress = "IDS_PROMPT_NEW_SERVER_ADDRESS";
    public static String PromptNewServerPort = "IDS_PROMPT_NEW_SERVER_PORT";
    public static String ServerEnterManualParams = "IDS_SERVER_ENTER_MANUAL_PARAMS";
    public static String ServerManualPageDesc = "IDS_SERVER_MANUAL_PAGE_DESC";
    public static String ServerManualAddress = "IDS_SERVER_MANUAL_ADDRESS";
    public static String ServerManualAddressDesc = "IDS_SERVER_MANUAL_ADDRESS_DESC";
    public static String ServerManualPort = "IDS_SERVER_MANUAL_PORT";
    public static String ServerManualPortDesc = "IDS_SERVER_MANUAL_PORT_DESC";
    public static String ServerManualAdd = "IDS_SERVER_MANUAL_ADD";
    public static String ServerManualAddDesc = "IDS_SERVER_MANUAL_ADD_DESC";
    public static String ServerManualName = "IDS_SERVER_MANUAL_NAME";
    public static String ServerManualPortInvalid = "IDS_SERVER_MANUAL_PORT_INVALID";
    public static String ServerManualAddressInvalid = "IDS_SERVER_MANUAL_ADDRESS_INVALID";
    public static String ServerEnterManualParamsDesc = "IDS_SERVER_ENTER_MANUAL_PARAMS_DESC";
    public static String TranscodingEnabled = "IDS_TRANSCODING_ENABLED";
    public static String TranscodingEnabledDesc = "IDS_TRANSCODING_ENABLED_DESC";
    public static String ManualScheduleDesc = "IDS_MANUAL_SCHEDULE_DESC";
    public static String ManualScheduleNoChannels = "IDS_MANUAL_SCHEDULE_NO_CHANNELS";
    public static String TitleDesc = "IDS_TITLE_DESC";
    public static String ChannelDesc = "IDS_CHANNEL_DESC";
    public static String ServerNameInvalidMsg = "IDS_SERVER_NAME_INVALID_MSG";
    public static String SettingsEpgResetChannelDesc = "IDS_SETTINGS_EPG_RESET_CHANNEL_DESC";
    public static String SettingsEpgSourceChannelsNotFound = "IDS_SETTINGS_EPG_SOURCE_CHANNELS_NOT_FOUND";
    public static String SettingsEpgSourceSelection = "IDS_SETTINGS_EPG_SOURCE_SELECTION";
    public static String SettingsEpgSource = "IDS_SETTINGS_EPG_SOURCE";
    public static String SettingsShowServerSelection = "IDS_SETTINGS_SHOW_SERVER_SELECTION";
    public static String SettingsShowServerSelectionDesc = "IDS_SETTINGS_SHOW_SERVER_SELECTION_DESC";
    /**
     * The Plus keys cover the upgrade entry, restore, and a set of outcome texts for purchase
     * creation, request submission, success, error, already owned and check failure. Each outcome
     * is its own key, so a caller must map every result to the matching field.
     */
    public static String SettingsPlusUpgrade = "IDS_SETTINGS_PLUS_UPGRADE";
    public static String SettingsPlusUpgradeDesc = "IDS_SETTINGS_PLUS_UPGRADE_DESC";
    public static String PlusUpgradeDescription = "IDS_PLUS_UPGRADE_DESCRIPTION";
    public static String PlusUpgradeLink = "IDS_PLUS_UPGRADE_LINK";
    public static String PlusUpgradeLinkDesc = "IDS_PLUS_UPGRADE_LINK_DESC";
    public static String PlusRestoreLink = "IDS_PLUS_RESTORE_LINK";
    public static String PlusRestoreLinkDesc = "IDS_PLUS_RESTORE_LINK_DESC";
    public static String PlusCreatePurchaseManError = "IDS_PLUS_CREATE_PURCHASE_MAN_ERROR";
    public static String PlusSubmitRequestError = "IDS_PLUS_SUBMIT_REQUEST_ERROR";
    public static String PlusPurchaseOk = "IDS_PLUS_PURCHASE_OK";
    public static String PlusPurchaseError = "IDS_PLUS_PURCHASE_ERROR";
    public static String PlusPurchaseAlreadyOwn = "IDS_PLUS_PURCHASE_ALREADY_OWN";
    public static String PlusPurchaseCheckFailed = "IDS_PLUS_PURCHASE_CHECK_FAILED";
    /**
     * The backup keys are split: this block has the restore entry, the backup and restore actions
     * and BackupSuccess. BackupFailed, the selection pair, the no-files text and the restore
     * outcomes follow further down.
     */
    public static String SettingsBackupRestore = "IDS_SETTINGS_BACKUP_RESTORE";
    public static String SettingsBackupRestoreDesc = "IDS_SETTINGS_BACKUP_RESTORE_DESC";
    public static String SettingsBackup = "IDS_SETTINGS_BACKUP";
    public static String SettingsBackupDesc = "IDS_SETTINGS_BACKUP_DESC";
    public static String SettingsRestore = "IDS_SETTINGS_RESTORE";
    public static String SettingsRestoreDesc = "IDS_SETTINGS_RESTORE_DESC";
    public static String BackupSuccess = "IDS_BACKUP_SUCCESS";
    public static String AddNewDeviceDesc = "IDS_ADD_NEW_DEVICE_DESC";
    public static String ParamContainerApply = "IDS_PARAM_CONTAINER_APPLY";
    public static String ParamContainerApplyDesc = "IDS_PARAM_CONTAINER_APPLY_DESC";
    /**
     * The Devices keys name per-device actions: scan, reset, settings, delete, rescan and joined
     * scan. DeviceDeleteWarning and DeviceResetWarning back the two destructive actions, and
     * DeviceWithoutChannels is a separate status text.
     */
    public static String DevicesScanChannels = "IDS_DEVICES_SCAN_CHANNELS";
    public static String DevicesResetChannels = "IDS_DEVICES_RESET_CHANNELS";
    public static String DevicesSettings = "IDS_DEVICES_SETTINGS";
    public static String DevicesDelete = "IDS_DEVICES_DELETE";
    public static String DeviceDeleteWarning = "IDS_DEVICE_DELETE_WARNING";
    public static String DeviceResetWarning = "IDS_DEVICE_RESET_WARNING";
    public static String DeviceWithoutChannels = "IDS_DEVICE_WITHOUT_CHANNELS";
    public static String DevicesRescanChannels = "IDS_DEVICES_RESCAN_CHANNELS";
    public static String DevicesScanJoined = "IDS_DEVICES_SCAN_JOINED";
    /**
     * UpdateEpg, its Desc key and UpdateEpgStarted cover starting an EPG update. There is no
     * completion or failure key in this group.
     */
    public static String UpdateEpg = "IDS_UPDATE_EPG";
    public static String UpdateEpgDesc = "IDS_UPDATE_EPG_DESC";
    public static String UpdateEpgStarted = "IDS_UPDATE_EPG_STARTED";
    public static String ProductNotActivated = "IDS_PRODUCT_NOT_ACTIVATED";
    public static String NoFreeTuner = "IDS_NO_FREE_TUNER";
    public static String ResetSearch = "IDS_RESET_SEARCH";
    public static String EpgSourceSettings = "IDS_EPG_SOURCE_SETTINGS";
    public static String EpgSourceRefresh = "IDS_EPG_SOURCE_REFRESH";
    public static String SettingsEpgMapping = "IDS_SETTINGS_EPG_MAPPING";
    public static String SettingsEpgMappingDesc = "IDS_SETTINGS_EPG_MAPPING_DESC";
    public static String SettingsEpgMappingCategory = "IDS_SETTINGS_EPG_MAPPING_CATEGORY";
    public static String SettingsEpgMappingCategoryDesc = "IDS_SETTINGS_EPG_MAPPING_CATEGORY_DESC";
    public static String SettingsEpgResetConfirm = "IDS_SETTINGS_EPG_RESET_CONFIRM";
    public static String SettingsEpgResetChannel = "IDS_SETTINGS_EPG_RESET_CHANNEL";
    public static String GeneralErrorMsg = "IDS_GENERAL_ERROR_MSG";
    public static String SelectedTime = "IDS_SELECTED_TIME";
    public static String SelectTime = "IDS_SELECT_TIME";
    public static String SendToButtonTitle = "IDS_SENDTO_BUTTON_TITLE";
    public static String SendToBkgSubmitted = "IDS_SENDTO_BKG_SUBMITTED";
    public static String SendToNoTargets = "IDS_SENDTO_NO_TARGETS";
    public static String DoNotSave = "IDS_DO_NOT_SAVE";
    public static String MediaLibrarySources = "IDS_MEDIA_LIBRARY_SOURCES";
    public static String MediaLibraryFilters = "IDS_MEDIA_LIBRARY_FILTERS";
    public static String MediaLibraryEmpty = "IDS_MEDIA_LIBRARY_EMPTY";
    public static String SearchFor = "IDS_SEARCH_FOR";
    public static String SearchResultsFor = "IDS_SEARCH_RESULTS_FOR";
    public static String PlayResumeQuestion = "IDS_PLAY_RESUME_QUESTION";
    public static String ChromcastNeedsTranscoding = "IDS_CHROMCAST_NEEDS_TRANSCODING";
    public static String NoOobChannelUrl = "IDS_NO_OOB_CHANNEL_URL";
    public static String TranscoderGeneralSettings = "IDS_TRANSCODER_GENERAL_SETTINGS";
    public static String TranscoderGeneralSettingsDesc = "IDS_TRANSCODER_GENERAL_SETTINGS_DESC";
    public static String ChromecastGeneralSettings = "IDS_CHRROMECAST_GENERAL_SETTINGS";
    public static String ChromecastGeneralSettingsDesc = "IDS_CHRROMECAST_GENERAL_SETTINGS_DESC";
    public static String TopLevelNavigateTo = "IDS_TOP_LEVEL_NAVIGATE_TO";
    public static String SettingsFirstStart = "IDS_SETTINGS_FIRST_START";
    public static String SettingsFirstStartDesc = "IDS_SETTINGS_FIRST_START_DESC";
    /**
     * SettingsUseHttps and its Desc key are label keys only. Whether HTTPS is used is not recorded
     * in this class.
     */
    public static String SettingsUseHttps = "IDS_SETTINGS_USE_HTTPS";
    public static String SettingsUseHttpsDesc = "IDS_SETTINGS_USE_HTTPS_DESC";
    public static String BackupFailed = "IDS_BACKUP_FAILED";
    public static String BackupSelection = "IDS_BACKUP_SELECTION";
    public static String BackupSelectionDesc = "IDS_BACKUP_SELECTION_DESC";
    public static String NoBackupFilesFound = "IDS_NO_BACKUP_FILES_FOUND";
    public static String RestoreSuccess = "IDS_RESTORE_SUCCESS";
    public static String RestoreFailed = "IDS_RESTORE_FAILED";
    public static String ServerCheckError = "IDS_SERVER_CHECK_ERROR";
    /**
     * The ServerAuthSettings keys label the user and password fields. IncorrectLoginInfoMsg is the
     * separate key for a rejected login.
     */
    public static String ServerAuthSettings = "IDS_SERVER_AUTH_SETTINGS";
    public static String ServerAuthSettingsUser = "IDS_SERVER_AUTH_SETTINGS_USER";
    public static String ServerAuthSettingsPswd = "IDS_SERVER_AUTH_SETTINGS_PSWD";
    public static String IncorrectLoginInfoMsg = "IDS_INCORRECT_LOGIN_INFO_MSG";
    /**
     * Schedule priority has three level keys, Low, Normal and High, along with the
     * SchedulePriority title and Desc. The level values themselves are not defined here.
     */
    public static String ScheduleActive = "IDS_SCHEDULE_ACTIVE";
    public static String ScheduleActiveDesc = "IDS_SCHEDULE_ACTIVE_DESC";
    public static String SchedulePriority = "IDS_SCHEDULE_PRIORITY";
    public static String SchedulePriorityDesc = "IDS_SCHEDULE_PRIORITY_DESC";
    public static String SchedulePriorityLow = "IDS_SCHEDULE_PRIORITY_LOW";
    public static String SchedulePriorityNormal = "IDS_SCHEDULE_PRIORITY_NORMAL";
    public static String SchedulePriorityHigh = "IDS_SCHEDULE_PRIORITY_HIGH";
    /**
     * The StartsAfter, StartsBefore and Weekdays keys each come with a Desc key.
     * ScheduleWeekdaysAnyday is an extra unpaired key in the weekday group.
     */
    public static String ScheduleStartsAfter = "IDS_SCHEDULE_STARTS_AFTER";
    public static String ScheduleStartsAfterDesc = "IDS_SCHEDULE_STARTS_AFTER_DESC";
    public static String ScheduleStartsBefore = "IDS_SCHEDULE_STARTS_BEFORE";
    public static String ScheduleStartsBeforeDesc = "IDS_SCHEDULE_STARTS_BEFORE_DESC";
    public static String ScheduleWeekdays = "IDS_SCHEDULE_WEEKDAYS";
    public static String ScheduleWeekdaysDesc = "IDS_SCHEDULE_WEEKDAYS_DESC";
    public static String ScheduleWeekdaysAnyday = "IDS_SCHEDULE_WEEKDAYS_ANYDAY";
    public static String SchedulesNotV2 = "IDS_SCHEDULES_NOT_V2";
    public static String DvblinkConnectionErrorMsg = "IDS_DVBLINK_CONNECTION_ERROR_MSG";
    public static String InvalidDataMsg = "IDS_INVALID_DATA_MSG";
    /**
     * RepeatOnce and RepeatDaily are the only two repeat-mode keys here. The weekday keys above
     * are separate fields that can cover per-day choices.
     */
    public static String RepeatOnce = "IDS_REPEAT_ONCE";
    public static String RepeatDaily = "IDS_REPEAT_DAILY";
    /**
     * The five Header keys title the credit sections: actors, guests, directors, producers and
     * writers. Each is an independent key.
     */
    public static String ActorsHeader = "IDS_ACTORS_HEADER";
    public static String GuestsHeader = "IDS_GUESTS_HEADER";
    public static String DirectorsHeader = "IDS_DIRECTORS_HEADER";
    public static String ProducersHeader = "IDS_PRODUCERS_HEADER";
    public static String WritersHeader = "IDS_WRITERS_HEADER";
    /**
     * The short generic keys from Title to Version end the table. Title, Channel, Repeat, Date,
     * StartTime and EndTime each have a Desc counterpart declared earlier (TitleDesc, ChannelDesc,
     * RepeatDesc, DateDesc, StartTimeDesc, EndTimeDesc).
     */
    public static String Title = "IDS_TITLE";
    public static String Channel = "IDS_CHANNEL";
    public static String Repeat = "IDS_REPEAT";
    public static String Date = "IDS_DATE";
    public static String StartTime = "IDS_START_TIME";
    public static String EndTime = "IDS_END_TIME";
    public static String Minute = "IDS_MINUTE";
    public static String Today = "IDS_TODAY";
    public static String Version = "IDS_VERSION";
}
