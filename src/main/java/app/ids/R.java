package app.ids;

/**
 * The app's resources read through this name, in the shape of R; each refers to the one generated R.
 */
public final class R {

    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int automaticBackups = com.weltenix.smsshare2.R.id.automaticBackups;
        public static final int cancelButton = com.weltenix.smsshare2.R.id.cancelButton;
        public static final int closeButton = com.weltenix.smsshare2.R.id.closeButton;
        public static final int indProgressBar = com.weltenix.smsshare2.R.id.indProgressBar;
        public static final int loadButton = com.weltenix.smsshare2.R.id.loadButton;
        public static final int oldProductView = com.weltenix.smsshare2.R.id.oldProductView;
        public static final int progressBar = com.weltenix.smsshare2.R.id.progressBar;
        public static final int promoLabelView = com.weltenix.smsshare2.R.id.promoLabelView;
        public static final int promoPriceView = com.weltenix.smsshare2.R.id.promoPriceView;
        public static final int purchaseButton = com.weltenix.smsshare2.R.id.purchaseButton;
        public static final int purchaseContainer = com.weltenix.smsshare2.R.id.purchaseContainer;
        public static final int purchaseText = com.weltenix.smsshare2.R.id.purchaseText;
        public static final int runInBackButton = com.weltenix.smsshare2.R.id.runInBackButton;
        public static final int saveButton = com.weltenix.smsshare2.R.id.saveButton;
        public static final int separator = com.weltenix.smsshare2.R.id.separator;
        public static final int status = com.weltenix.smsshare2.R.id.status;
        public static final int status2 = com.weltenix.smsshare2.R.id.status2;
        public static final int subPriceText = com.weltenix.smsshare2.R.id.subPriceText;
        public static final int subscribeContainer = com.weltenix.smsshare2.R.id.subscribeContainer;
        public static final int trailMessageView = com.weltenix.smsshare2.R.id.trailMessageView;
        public static final int warningDescView = com.weltenix.smsshare2.R.id.warningDescView;
    }

    public static final class layout {
        private layout() {
        }

        public static final int dialog_purchase = com.weltenix.smsshare2.R.layout.dialog_purchase;
        public static final int dialog_share_progress = com.weltenix.smsshare2.R.layout.dialog_share_progress;
    }

    public static final class string {
        private string() {
        }

        public static final int promo_price_format = com.weltenix.smsshare2.R.string.promo_price_format;
        public static final int purchase_old_product = com.weltenix.smsshare2.R.string.purchase_old_product;
        public static final int purchase_warning_desc = com.weltenix.smsshare2.R.string.purchase_warning_desc;
        public static final int purchase_warning_link = com.weltenix.smsshare2.R.string.purchase_warning_link;
        public static final int subscription_price_format = com.weltenix.smsshare2.R.string.subscription_price_format;
    }
}
