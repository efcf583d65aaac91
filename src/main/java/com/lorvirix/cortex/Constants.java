/*
 * Declares shared string and int values: notification names, HTTP method and header names, media
 * types, JSON keys, query operator names, fault codes and local fault messages. Fields in an
 * interface are implicitly public, static and final, and each one here is a compile-time constant,
 * so the compiler copies its value into every class that uses it; after changing a value,
 * recompile all users. There are no methods or state. A class that implements the interface can
 * use the names unqualified.
 */
package com.lorvirix.cortex;

public interface Constants {

    /**
     * Unlike most values here, this is a full sentence for people to read, not a key.
     */
    String kDontUseThisConstructor = "Don't use this constructor.";

    String kSemicolonString = ";";

    /**
     * From here through kMDNotificationLocalFaultNotification, each notification name except one
     * holds its own constant name as text. For example, kMDNotificationUserDidLogin is
     * "kMDNotificationUserDidLogin". A receiver must compare against exactly that text.
     */
    String kMDNotificationAPIIsNotLoggedIn = "kMDNotificationAPIIsNotLoggedIn";

    String kMDNotificationAPIServerErrorDidOccur = "kMDNotificationAPIServerErrorDidOccur";

    String kMDNotificationAPIFingerprintAndSecretDidChange = "kMDNotificationAPIFingerprintAndSecretDidChange";

    String kMDNotificationNetworkReachabilityNoInternetConnection = "kMDNotificationNetworkReachabilityNoInternetConnection";

    String kMDNotificationNetworkReachabilityInternetConnectionAvailable = "kMDNotificationNetworkReachabilityInternetConnectionAvailable";

    String kMDNotificationHTTPErrorStatusCodeReceived = "kMDNotificationHTTPErrorStatusCodeReceived";

    String kMDNotificationUserDidLogin = "kMDNotificationUserDidLogin";

    String kMDNotificationUserDidLogout = "kMDNotificationUserDidLogout";

    String kMDNotificationUploadOperationProgress = "kMDNotificationUploadOperationProgress";

    /**
     * This is the exception: its value is "kMDStartedUploadOperation", not its constant name, so
     * matching on the name text would miss it. Compare against the constant instead.
     */
    String kMDNotificationUploadOperationStarted = "kMDStartedUploadOperation";

    String kMDNotificationUploadOperationEndedSuccessfully = "kMDNotificationUploadOperationEndedSuccessfully";

    String kMDNotificationUploadOperationEndedErroneously = "kMDNotificationUploadOperationEndedErroneously";

    String kMDNotificationAssetUploaderCreated = "kMDNotificationAssetUploaderCreated";

    String kMDNotificationLocationUpdated = "kMDNotificationLocationUpdated";

    String kMDNotificationLocalFaultNotification = "kMDNotificationLocalFaultNotification";

    /**
     * These two values also repeat their constant names, like the notification names above.
     */
    String kContentDownloadedDidStartDownloads = "kContentDownloadedDidStartDownloads";

    String kContentDownloadedDidFinishDownloads = "kContentDownloadedDidFinishDownloads";

    /**
     * These are standard media-type strings, written in lowercase.
     */
    String kMimeTypeImageJpeg = "image/jpeg";

    String kMimeTypeImagePng = "image/png";

    String kMimeTypeApplicationJson = "application/json";

    String kAllMimeTypesAllowed = "*";

    /**
     * HTTP header names are case-insensitive, so this lowercase form names the same header as
     * "Content-Type".
     */
    String kContentTypeFieldKey = "content-type";

    String kUnderscore = "_";

    String kDash = "-";

    /**
     * "jpeg" and "jpg" are both common file extensions for JPEG images.
     */
    String kJpeg = "jpeg";

    String kJpg = "jpg";

    String kPng = "png";

    String kImageJpgFilename = "image.jpg";

    String kImagePngFilename = "image.png";

    String kCensorPngFilename = "censor.png";

    String kFilename = "filename";

    /**
     * With kEqualString and kAmpersand, these are the pieces of a URL query string. For example,
     * "?" + kLimit + "=" + "10" + "&" + kSkip + "=" + "20" gives "?limit=10&skip=20".
     */
    String kQuestionMark = "?";

    String kAmpersand = "&";

    String kLocalFaultName = "Local fault";

    String kUnknownETag = "-to-be-determined-";

    String kEqualString = "=";

    String kSpecialty = "specialty";

    String kForwardSlash = "/";

    String kUnknownHost = "kUnknownHost";

    String kComma = ",";

    String kBlankSpace = " ";

    String kApostrophe = "'";

    String kContextVersion = "contextVersion";

    String kDependencies = "dependencies";

    String kBundleVersion = "bundleVersion";

    String kBundles = "bundles";

    /**
     * The Java escape is a single line-feed character, not two characters.
     */
    String kNewLine = "\n";

    String kOrgs = "orgs";

    String kNotifications = "notifications";

    String kAll = "all";

    String kContent = "content";

    String kAccounts = "accounts";

    String kContext = "context";

    String kStrings = "strings";

    /**
     * The Java literal holds a backslash and a dot, which as a regex matches a literal dot.
     * String.split takes a regex, so "a.b".split(kEscapedRegexDot) gives ["a", "b"], while
     * "a.b".split(kDot) gives an empty array, because an unescaped dot matches every character.
     */
    String kEscapedRegexDot = "\\.";

    /**
     * The same reasoning applies to the pipe, which means alternation in an unescaped regex.
     * "a|b".split(kEscapedRegexPipe) gives ["a", "b"], but "a|b".split(kPipe) splits between every
     * character into ["a", "|", "b"].
     */
    String kEscapedRegexPipe = "\\|";

    String kPipe = "|";

    /**
     * Every property name read by the active task classes, such as "c_accelerometer" or
     * "c_rest_duration", begins with this prefix, as do kCPublicUsers and kCStartOfTreatment
     * below.
     */
    String kCUnderscorePrefix = "c_";

    String kCPublicUsers = "c_public_users";

    String kCStartOfTreatment = "c_start_of_treatment";

    String kSchemasETag = "schemasETag";

    String kDot = ".";

    String kContextReadAcl = "contextReadAcl";

    String kPull = "pull";

    String kPush = "push";

    String kMinItems = "minItems";

    String kMaxItems = "maxItems";

    String kMinRequired = "minRequired";

    String kRequired = "required";

    String kMaxShift = "maxShift";

    /**
     * Fault codes are strings, not numbers, and most drop the word Fault from the constant name:
     * kFaultTimeout is "kTimeout" and kFaultNotFound is "kNotFound".
     */
    String kFaultTimeout = "kTimeout";

    String kAccessRoles = "accessRoles";

    String kUpdate = "update";

    String kRead = "read";

    String kCreate = "create";

    /**
     * This operator name and kAllOperator, plus those from kRegexOperator through
     * kElementMatchOperator, all begin with a dollar sign, which sets them apart from the plain
     * keys.
     */
    String kInOperator = "$in";

    String kDelete = "delete";

    String kCreateAcl = "createAcl";

    String kShareChain = "shareChain";

    String kShareAcl = "shareAcl";

    String kAcl = "acl";

    String kArchive = "archive";

    String kArchiveDate = "archiveDate";

    String kArchived = "archived";

    String kCode = "code";

    String kReason = "reason";

    String kSecret = "secret";

    String kHasMore = "hasMore";

    String kHasETag = "hasETag";

    String kPath = "path";

    String kValidators = "validators";

    String kIsArray = "isArray";

    String kObjects = "objects";

    String kOriginal = "original";

    String kCurrent = "current";

    String kResult = "result";

    String kTrackViews = "trackViews";

    String kOptional = "optional";

    String kParameters = "parameters";

    String kMaxFileSize = "maxFileSize";

    String kMime = "mime";

    String kTypes = "types";

    String kUpdated = "updated";

    String kProfile = "profile";

    String kLegal = "legal";

    String kMeta = "meta";

    String kVirtual = "virtual";

    String kRoles = "roles";

    String kSchemas = "schemas";

    String kLookup = "lookup";

    String kArchiver = "archiver";

    String kShow = "show";

    String kRole = "role";

    String kFilters = "filters";

    String kLoggedIn = "loggedin";

    String kMaxAllowed = "maxAllowed";

    String kAllowConnections = "allowConnections";

    String kAuto = "auto";

    String kFile = "file";

    String kUniqueValues = "uniqueValues";

    String kUploads = "uploads";

    String kTarget = "target";

    String kPublic = "public";

    String kTargets = "targets";

    String kSingleUse = "singleUse";

    /**
     * Marked deprecated, so each reference draws a compiler deprecation warning; the value itself
     * still compiles and works.
     */
    @Deprecated
    String kConversation = "conversation";

    String kReadOnly = "readOnly";

    String kUpdater = "updater";

    String kCreator = "creator";

    String kCreated = "created";

    String kState = "state";

    String kType = "type";

    String kPhone = "phone";

    String kEmail = "email";

    String kPassword = "password";

    String kParticipants = "participants";

    String kAttachments = "attachments";

    String kFilterCaller = "filterCaller";

    String kPreferences = "preferences";

    String kObject = "object";

    /**
     * Holds the same text as kPush, "push", so the two constants are interchangeable wherever only
     * the value matters.
     */
    String kCanPush = "push";

    String kNotification = "notification";

    String kFirst = "first";

    String kLast = "last";

    String kStartingAfter = "startingAfter";

    String kSize = "size";

    String kEndingBefore = "endingBefore";

    String kLimit = "limit";

    String kSkip = "skip";

    String kEmptyString = "";

    String kTrim = "trim";

    String kLowercase = "lowercase";

    String kUppercase = "uppercase";

    /**
     * Holds the same value as kState, "state".
     */
    String kStateKey = "state";

    String kSort = "sort";

    String kFields = "fields";

    String kWhere = "where";

    String kInclude = "include";

    String kConfiguration = "configuration";

    String kTutorials = "tutorials";

    String kDocuments = "documents";

    String kFileUpload = "fileUpload";

    String kMRN = "mrn";

    @Deprecated
    String kPatientfile = "patientfile";

    String kName = "name";

    String kSecurity = "security";

    String kBody = "body";

    @Deprecated
    String kTeam = "team";

    String kMobile = "mobile";

    String kLogo = "logo";

    String kFavicon = "favicon";

    String kImage = "image";

    String kWebsite = "website";

    String kAffiliation = "affiliation";

    String kOverlay = "overlay";

    String kPrivate = "private";

    String kExtended = "extended";

    String kEditable = "editable";

    String kDeletable = "deletable";

    String kExtensible = "extensible";

    String kAllowTransfers = "allowTransfers";

    String kTaggable = "taggable";

    String kSearchable = "searchable";

    String kProperties = "properties";

    String kProcessors = "processors";

    String kStatus = "status";

    String kExpiresAt = "expiresAt";

    String kPluralName = "pluralName";

    String kLabel = "label";

    String kDescription = "description";

    String kApps = "apps";

    String kAssetURI = "assetURI";

    String kWriteOnCreate = "writeOnCreate";

    /**
     * The fault codes from here to kFaultUnsafeGoodsDetected follow the rule of dropping Fault
     * from the name. kFaultError gives "kError", and kFaultErrorTokenExpired also drops Error,
     * giving "kTokenExpired".
     */
    String kFaultError = "kError";

    String kFaultInvalidJSON = "kInvalidJSON";

    String kFaultInvalidJSONSchema = "kInvalidJSONSchema";

    String kFaultInvalidObject = "kInvalidObject";

    String kFaultInvalidArgument = "kInvalidArgument";

    String kFaultRequired = "kRequired";

    String kFaultExists = "kExists";

    String kFaultMinRequired = "kMinRequired";

    String kFaultMaxAllowed = "kMaxAllowed";

    String kFaultAccessDenied = "kAccessDenied";

    String kFaultInvalidRequestSignature = "kInvalidRequestSignature";

    String kFaultStaleRequestSignature = "kStaleRequestSignature";

    String kFaultInvalidFingerprint = "kInvalidFingerprint";

    String kFaultFingerprintMismatch = "kFingerprintMismatch";

    String kFaultNotWritable = "kNotWritable";

    String kFaultNotDeletable = "kNotDeletable";

    String kFaultNotImplemented = "kNotImplemented";

    String kFaultUnsupportedOperation = "kUnsupportedOperation";

    String kFaultMediaTypeNotAllowed = "kMediaTypeNotAllowed";

    String kFaultCreatableOnly = "kCreatableOnly";

    String kFaultNotFound = "kNotFound";

    String kFaultStaleDocument = "kStaleDocument";

    String kFaultSessionRequired = "kSessionRequired";

    String kFaultNotLoggedIn = "kNotLoggedIn";

    String kFaultLoggedInElsewhere = "kLoggedInElsewhere";

    String kFaultSessionExpired = "kSessionExpired";

    String kFaultSessionOrgMismatch = "kSessionOrgMismatch";

    String kFaultScriptCompilationError = "kScriptCompilationError";

    String kFaultScriptError = "kScriptError";

    String kFaultNoCredentialsSupplied = "kNoCredentialsSupplied";

    String kFaultInvalidCredentials = "kInvalidCredentials";

    String kFaultAccountActivationRequired = "kAccountActivationRequired";

    String kFaultAccountNotActivated = "kAccountNotActivated";

    String kFaultAccountLocked = "kAccountLocked";

    String kFaultNotPullable = "kNotPullable";

    String kFaultTooBusy = "kTooBusy";

    String kFaultMediaNotReady = "kMediaNotReady";

    String kFaultInvalidFormat = "kInvalidFormat";

    String kFaultInvalidEmailFormat = "kInvalidEmailFormat";

    String kFaultInvalidPhoneNumberFormat = "kInvalidPhoneNumberFormat";

    String kFaultInvalidDomainFormat = "kInvalidDomainFormat";

    String kFaultInvalidIPv4AddrOrCidr = "kInvalidIPv4AddrOrCidr";

    String kFaultInvalidDateOfBirth = "kInvalidDateOfBirth";

    String kFaultEnumValue = "kEnumValue";

    String kFaultRegistrationInvitationRequired = "kRegistrationInvitationRequired";

    String kFaultExpired = "kExpired";

    String kFaultMaxItems = "kMaxItems";

    String kFaultMinItems = "kMinItems";

    String kFaultSelfRegistrationDisabled = "kSelfRegistrationDisabled";

    String kFaultProviderRegistrationDisabled = "kProviderRegistrationDisabled";

    String kFaultValidationError = "kValidationError";

    String kFaultUnverifiedLocation = "kUnverifiedLocation";

    String kFaultNewLocation = "kNewLocation";

    String kFaultLocationAlreadyVerified = "kLocationAlreadyVerified";

    String kFaultLocationClientMismatch = "kLocationClientMismatch";

    String kFaultAccountNotVerified = "kAccountNotVerified";

    String kFaultCouldNotReadCookies = "kCouldNotReadCookies";

    String kFaultIllegalExpansion = "kIllegalExpansion";

    String kFaultThrottled = "kThrottled";

    String kFaultLocationAccessRevoked = "kLocationAccessRevoked";

    String kFaultCastError = "kCastError";

    String kFaultMissingMediaSource = "kMissingMediaSource";

    String kFaultErrorTokenExpired = "kTokenExpired";

    String kFaultCSRFTokenMismatch = "kCSRFTokenMismatch";

    String kFaultMismatchedMediaContentType = "kMismatchedMediaContentType";

    String kFaultRequestTooLarge = "kRequestTooLarge";

    String kFaultUnsafeGoodsDetected = "kUnsafeGoodsDetected";

    /**
     * Unlike the other fault codes, this is a dotted path rather than a k-prefixed word, so it
     * must be matched exactly as written.
     */
    String kFaultPublicUserExists = "axon.invalidArgument.publicUserExists";

    String kLatitude = "latitude";

    String kLongitude = "longitude";

    String kLocation = "location";

    String kLocationName = "locationName";

    String kDateOnly = "dateOnly";

    String kDob = "dob";

    String kAge = "age";

    String kValue = "value";

    String kVersion = "version";

    String kOrg = "org";

    String kAccount = "account";

    String kAccountConnected = "accountConnected";

    String kAccessLevel = "accessLevel";

    String kDefaultAcl = "defaultAcl";

    String kAccess = "access";

    String kConnections = "connections";

    String kConnectionAccess = "connectionAccess";

    String kAllOperator = "$all";

    String kConnectionOptions = "connectionOptions";

    String kDiagnoses = "diagnoses";

    String kConnectionPending = "connectionPending";

    String kList = "list";

    String kProvider = "provider";

    String kGender = "gender";

    String kFacets = "facets";

    String kFavorite = "favorite";

    String kFavorites = "favorites";

    String kCustom = "custom";

    /**
     * These are dotted keys with a package-style prefix, unlike the plain lowercase keys around
     * them.
     */
    String kOrganizationMetaData = "lorvirix.Organization";

    String kClientKeyMetaData = "lorvirix.ClientKey";

    String kBaseUrlMetaData = "lorvirix.BaseUrl";

    /**
     * These header names are written in their usual capitalization. A lookup in a case-sensitive
     * map needs this exact form, even though HTTP itself ignores case in header names.
     */
    String kCookieKey = "Cookie";

    String kUrlKey = "url";

    String kETag = "ETag";

    String kData = "data";

    /**
     * HTTP method names are case-sensitive, so these are uppercase, as the standard defines them.
     */
    String kHttpGet = "GET";

    String kHttpPost = "POST";

    String kHttpPut = "PUT";

    String kHttpDelete = "DELETE";

    String kHttpHead = "HEAD";

    String kHttpPatch = "PATCH";

    String kCallback = "callback";

    String kExpand = "expand";

    String kPaths = "paths";

    String kDoc = "doc";

    /**
     * This key carries a leading underscore, unlike kName or kType.
     */
    String kId = "_id";

    String kRegexOperator = "$regex";

    String kGreaterThanOperator = "$gt";

    String kGreaterThanOrEqualOperator = "$gte";

    String kLessThanOperator = "$lt";

    String kLessThanOrEqualOperator = "$lte";

    String kSizeOperator = "$size";

    String kAndOperator = "$and";

    String kOrOperator = "$or";

    String kElementMatchOperator = "$elemMatch";

    String kToken = "token";

    String kRefresh = "refresh";

    String kFcmRegistrationToken = "fcmRegistrationToken";

    String kUploadKey = "uploadKey";

    String kFingerprint = "fingerprint";

    String kUploadUrl = "uploadUrl";

    String kUploadMethod = "uploadMethod";

    String kVerificationToken = "verificationToken";

    String kPipeline = "pipeline";

    String kShared = "shared";

    String kOwner = "owner";

    String kFaultInvalidNPI = "kInvalidNPI";

    String kNPI = "npi";

    String kNumberKey = "number";

    String kActive = "active";

    String kActivationRequired = "activationRequired";

    String kLocked = "locked";

    String kLogin = "login";

    String kRegistration = "registration";

    String kLocale = "locale";

    String kLicense = "license";

    String kKey = "key";

    /**
     * These type names are capitalized, unlike the lowercase keys. String.equals is
     * case-sensitive, so "number" from kNumberKey does not equal kPrimitiveNumber.
     */
    String kPrimitiveAny = "Any";

    String kPrimitiveBase = "Base";

    String kPrimitiveBoolean = "Boolean";

    String kPrimitiveDate = "Date";

    String kPrimitiveDocument = "Document";

    String kPrimitiveFile = "File";

    String kPrimitiveNumber = "Number";

    String kPrimitiveObjectId = "ObjectId";

    String kPrimitiveReference = "Reference";

    String kPrimitiveSet = "Set";

    String kPrimitiveString = "String";

    String kPrimitiveUUID = "UUID";

    String kTargeted = "targeted";

    String kMessage = "message";

    String kFault = "fault";

    String kFaults = "faults";

    String kProgress = "progress";

    /**
     * These are one-letter keys; nothing here maps "c", "t", "o" or "m" to longer names, so they
     * must be used exactly.
     */
    String kNotificationContext = "c";

    String kNotificationType = "t";

    String kNotificationObject = "o";

    String kNotificationMetadata = "m";

    /**
     * Status codes are ints, so they compare with == against a numeric response code. Under HTTP,
     * 2xx means success, 4xx means a client error and 5xx means a server error.
     */
    int kHTTPStatusCodeOK = 200;

    int kHTTPStatusCodeCreated = 201;

    int kHTTPStatusCodeAccepted = 202;

    /**
     * 302 is a redirect, outside both the success range and the error ranges.
     */
    int kHTTPStatusCodeFound = 302;

    int kHTTPStatusCodeBadRequest = 400;

    int kHTTPStatusCodeUnauthorized = 401;

    int kHTTPStatusCodeForbidden = 403;

    int kHTTPStatusCodeNotFound = 404;

    int kHTTPStatusCodeInternalServerError = 500;

    int kHTTPStatusCodeNotImplemented = 501;

    int kHTTPStatusCodeBadGateway = 502;

    int kHTTPStatusCodeServiceUnavailable = 503;

    int kHTTPStatusCodeGatewayTimeout = 504;

    String kHTTPLocalFaultName = "HTTP";

    String kLocalFaultCodeServerError = "Server error.";

    /**
     * This is an alias, not separate text: it is the same compile-time string as
     * kLocalFaultCodeServerError, so changing that code also changes this message.
     */
    String kLocalFaultMessageServerError = kLocalFaultCodeServerError;

    String kLocalFaultCodeIllegalParameter = "kLocalFaultCodeIllegalParameter";

    /**
     * These messages are full sentences, unlike the k-prefixed codes beside them.
     */
    String kLocalFaultMessageInvalidParameter = "Invalid parameter. It's either nil or not set properly.";

    String kLocalFaultMessageParameterCantBeNil = "Parameter can't be nil";

    String kLocalFaultMessageServerTimeout = "Server timeout.";

    String kLocalFaultCodeCantParseErrorOrFault = "kLocalFaultCodeCantParseErrorOrFault";

    String kLocalFaultMessageCantParseErrorOrFault = "Can't parse data into NSError nor MDFault objects.";

    /**
     * Its value is "kIllegalState", shorter than the constant name, whereas
     * kLocalFaultCodeIllegalParameter and kLocalFaultCodeUnhandledError repeat their names.
     */
    String kLocalFaultCodeIllegalState = "kIllegalState";

    String kLocalFaultCodeUnhandledError = "kLocalFaultCodeUnhandledError";

    String kLocalFaultMessageFailureCallbackWithNoFault = "Failure flow path callback with no MDFault object from server.";
}
