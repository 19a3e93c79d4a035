/*
 * Shows a purchase screen whose layout, texts and price rows come from static configs and objects
 * that the static setters must fill before the activity starts, since onCreate reads them without
 * checks. onCreate binds the views, picks a default item in bindContent, wires the close buttons
 * and clicks, then creates a BillingManager. Its setup callback queries subscription and in-app
 * details for skuList and greys out rows for items already held. A purchase starts from the
 * confirm button, or from a row tap when that button is hidden. The result flows through
 * onPurchasesUpdated into finishAsUserClosed, which hands a SubscribeResult to the config's
 * resultCallback. A "show" statistic is guarded by fallbackShown and sent from whichever comes
 * first: a three-second timer, a thread that waits for both detail queries, or billing being
 * unavailable.
 */
package com.cs.bd.subscribe.officialstyle.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.subscribe.StatusCode;
import com.cs.bd.subscribe.billing.BillingCallbacks;
import com.cs.bd.subscribe.billing.BillingManager;
import com.cs.bd.subscribe.billing.PurchaseInfo;
import com.cs.bd.subscribe.billing.PurchasesResult;
import com.cs.bd.subscribe.billing.SkuInfo;
import com.cs.bd.subscribe.client.config.ProductConfig;
import com.cs.bd.subscribe.client.model.SubscribeConfig;
import com.cs.bd.subscribe.client.model.SubscribeResult;
import com.cs.bd.subscribe.officialstyle.R;
import com.cs.bd.subscribe.statistic.PurchaseRecorder;
import com.cs.bd.subscribe.statistic.SubscribeStatistics;
import com.cs.bd.subscribe.util.LogHelper;
import com.cs.bd.subscribe.util.ResourcesProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each close path (close buttons, back key, home key) uploads a close statistic with its own
 * position code, while purchases upload click and result statistics keyed by the entrance and the
 * style string "1.<showStyle>".
 */
public class SubscribeActivity extends Activity {

	private TextView titleView;
	private TextView subtitleView;
	private TextView describeView;
	private TextView moreView;
	private TextView userAgreementView;
	private Button confirmButton;
	private Button closeLeftButton;
	Button closeRightButton;
	private TextView closeBottomView;
	/**
	 * After onCreate reverses it, index i is the row bound to getSubscribeItems().get(i), so
	 * bindContent and bindItemClicks can map between rows and config items by index.
	 */
	List<PriceItemHolder> priceItems;

	/**
	 * Set in onPurchasesQueried to the sku of a held item that has a row, then passed to
	 * launchPurchase with each new purchase; it stays null when nothing held matches a row.
	 */
	String oldSku;
	/**
	 * True from the moment a purchase is launched until the next onResume; while it is true, the
	 * home-key receiver does not bring the screen back.
	 */
	boolean purchasing;
	Context activityContext;

	/**
	 * Sku ids in row order, filled only by bindContent; they are the ids sent to both detail
	 * queries and encoded by buildPurchaseRecord.
	 */
	List<String> skuList = new ArrayList<>();
	/**
	 * Filled from the in-app detail response; a selected id found here is bought as "inapp", and
	 * any other id is bought as "subs".
	 */
	List<String> inAppSkus = new ArrayList<>();
	/**
	 * Filled from the subscription detail response and used only to choose prefixes and types in
	 * statistics.
	 */
	List<String> subsSkus = new ArrayList<>();
	BillingManager billingClient;
	int showStyle;
	String cfgType;

	/**
	 * Set after the first "show" upload so that the timer thread, the query-wait thread and the
	 * billing-unavailable branch do not each send one.
	 */
	boolean fallbackShown = false;

	/**
	 * These static fields hold the configs and helpers shared by all instances; they are set
	 * through the static setters before launch.
	 */
	static SubscribeConfig sSubscribeConfig;
	static ProductConfig sProductConfig;
	static BillingManager sBillingClient;
	static SubscribeStatistics sStatistics;
	static PurchaseRecorder sPurchaseRecorder;
	private static String sChannel;

	BroadcastReceiver homeKeyReceiver;
	/**
	 * 购买结束后会赋值，允许关闭按钮后返回非Null值
	 */
	SubscribeResult purchaseResult;

	/**
	 * Together with selectedPriceId, this is set by bindContent and replaced on each row tap; it
	 * names the item that the next purchase will buy.
	 */
	String selectedSubscribeId;
	int selectedPriceId;
	String purchaseType;

	/**
	 * 异步请求是否都执行结束
	 */
	int pendingQueries = 2;

	public static void setChannel(String channel) {
		sChannel = channel;
	}

	public static void setBillingClient(BillingManager billingClient) {
		sBillingClient = billingClient;
	}

	public static void setStatistics(SubscribeStatistics statistics) {
		sStatistics = statistics;
	}

	public static void setPurchaseRecorder(PurchaseRecorder purchaseRecorder) {
		sPurchaseRecorder = purchaseRecorder;
	}

	/**
	 * Encodes each listed sku with a type prefix, "1-" for a subscription, "2-" for in-app and
	 * "0-" for unknown, joined by "#". For example, skuList [a,b,c] with a in subsSkus and b in
	 * inAppSkus gives "1-a#2-b#0-c". Every entry adds a prefix, so "-1" comes back only when
	 * skuList is empty.
	 */
	final String buildPurchaseRecord() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < skuList.size(); i++) {
			String sku = skuList.get(i);
			if (subsSkus.contains(sku)) {
				builder.append("1-" + sku);
			} else if (inAppSkus.contains(sku)) {
				builder.append("2-" + sku);
			} else {
				builder.append("0-" + sku);
			}
			if (i != (skuList.size() - 1)) {
				builder.append("#");
			}
		}
		if (builder.toString().replaceAll("#", "").equals("")) {
			return "-1";
		} else
			return builder.toString();
	}

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;

		cfgType = getIntent().getStringExtra("cfgType");
		showStyle = getIntent().getIntExtra("showStyle", 0);
		// The dialog theme has to be applied before setContentView; styles 6 and 7 show as a
		// dialog with a transparent background that ignores taps outside. This check runs before
		// the range fix below, so an out-of-range style still gets the full-screen look.
		if (showStyle == 6 || showStyle == 7) {
			setTheme(R.style.Theme_AppCompat_Light_Dialog_MinWidth);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			setFinishOnTouchOutside(false);
		}

		// Styles outside 1..7 fall back to layout 4; the layout is then looked up by name, e.g.
		// "subscribe_style_4", from the host package's resources.
		if (showStyle <= 0 || showStyle > 7) {
			LogHelper.logDebug();
			showStyle = 4;
		}
		ResourcesProvider provider = new ResourcesProvider(this);
		String contentViewName = "subscribe_style_" + showStyle;
		int contentViewId = provider.resources.getIdentifier(contentViewName, "layout", provider.packageName);
		if (contentViewId == 0) {
			LogUtils.e("ResourcesProvider", "layout:" + contentViewName + " is not found");
		}
		setContentView(contentViewId);


		titleView = findViewById(R.id.subscribe_title);
		subtitleView = findViewById(R.id.subscribe_subtitle);
		describeView = findViewById(R.id.subscribe_describe);
		moreView = findViewById(R.id.subscribe_more);
		userAgreementView = findViewById(R.id.subscribe_user_agreement);
		// The link is hidden here, but it stays in the layout so the views around it do not shift;
		// it is shown again further down when an agreement URL exists.
		if (sSubscribeConfig.userAgreement == null) {
			userAgreementView.setVisibility(View.INVISIBLE);
		}

		//设置文本下划线
		userAgreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		//设置抗锯齿
		userAgreementView.getPaint().setAntiAlias(true);

		confirmButton = findViewById(R.id.subscribe_btn_confirm);
		closeLeftButton = findViewById(R.id.subscribe_btn_close_left);
		closeRightButton = findViewById(R.id.subscribe_btn_close_right);
		closeBottomView = findViewById(R.id.subscribe_btn_close_bottom);
		//设置文本下划线
		closeBottomView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		//设置抗锯齿
		closeBottomView.getPaint().setAntiAlias(true);

		priceItems = new ArrayList<>();

		// 样式 1、2 没有价格项
		switch (showStyle) {
			case 3:
			case 4:
			case 5: {
				RelativeLayout item3 = findViewById(R.id.subscribe_item_3);
				priceItems.add(new PriceItemHolder(item3));
			}
			case 6:
			case 7: {
				RelativeLayout item2 = findViewById(R.id.subscribe_item_2);
				priceItems.add(new PriceItemHolder(item2));
				RelativeLayout item1 = findViewById(R.id.subscribe_item_1);
				priceItems.add(new PriceItemHolder(item1));
			}break;
		}
		// For styles 3 to 5 the order becomes [item_1, item_2, item_3], so the first config item
		// lands in the top row.
		Collections.reverse(priceItems);

		// The confirm button shakes only when the config asks for effect 1 and the layout actually
		// shows the button.
		if (sProductConfig.getDefaultButtonEffect() == 1 && confirmButton.getVisibility() == View.VISIBLE) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.subscribr_button_shake_anim);
			confirmButton.startAnimation(shake);
		}
		// In style 3 with exactly two config items, the first row's title is set to 84dp tall;
		// DrawUtils density must be reset before dip2px converts the value.
		if (showStyle == 3 && sProductConfig.getSubscribeItems().size() == 2) {
			DrawUtils.resetDensity(this);
			priceItems.get(0).titleView.getLayoutParams().height = DrawUtils.dip2px(84);
		}
		// This must run before the billing setup below, because it fills skuList and each row's
		// subscribeId, which the query callbacks match against.
		bindContent();

		final View bannerView = findViewById(R.id.subscribe_banner);

		// A banner value that is empty or the literal text "null" means no banner. Otherwise the
		// image loads in a post so that it runs once the view is attached.
		if (sProductConfig.getBanner().isEmpty() || sProductConfig.getBanner().equals("null")) {
			LogHelper.logInfo();
		} else {
			bannerView.post(new Runnable() {
				@Override public void run() {
					ImageLoader imageLoader = new ImageLoader(SubscribeActivity.this);
					imageLoader.loadBanner(bannerView, sProductConfig.getBanner());
				}
			});
		}

		final View.OnClickListener closeOnClickListener = new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The entrance key is the id alone, or "id_subId" when a sub id exists, e.g. 12
				// with sub id 3 gives "12_3".
				sStatistics.uploadClose(activityContext, String.valueOf(sProductConfig.getCloseButtonPosition()),
						String.valueOf(sSubscribeConfig.entrance.id) + (sSubscribeConfig.entrance.subId == null ? "" : "_" + sSubscribeConfig.entrance.subId), "1" + "." + showStyle, cfgType,
						buildPurchaseRecord());
				finishAsUserClosed();
			}
		};
		// All three close controls start hidden, and the configured position shows one of them: 4
		// and 6 use the left button, 3 the right, 5 the bottom text. Any other value leaves the
		// screen with no close control.
		closeLeftButton.setVisibility(View.GONE);
		closeRightButton.setVisibility(View.GONE);
		closeBottomView.setVisibility(View.GONE);
		switch (sProductConfig.getCloseButtonPosition()) {
			case 4:
			case 6:
				closeLeftButton.setVisibility(View.VISIBLE);
				closeLeftButton.setOnClickListener(closeOnClickListener);
				break;
			case 3:
				closeRightButton.setVisibility(View.VISIBLE);
				closeRightButton.setOnClickListener(closeOnClickListener);
				break;
			case 5:
				closeBottomView.setVisibility(View.VISIBLE);
				closeBottomView.setOnClickListener(closeOnClickListener);
				break;
			// For position 2 the right button stays invisible but keeps its space, and it gets its
			// click listener only in onFinish, so it cannot close the screen before the configured
			// delay in milliseconds has passed.
			case 2:
				closeRightButton.setVisibility(View.INVISIBLE);
				new CountDownTimer(sProductConfig.getCloseButtonDelay(), 1000) {
					@Override public void onTick(long millisUntilFinished) {
						// Integer division floors the remaining time, e.g. 4999 ms shows "4s".
						closeRightButton.setText("" + millisUntilFinished / 1000 + "s");
					}

					@Override public void onFinish() {
						closeRightButton.setText(null);
						closeRightButton.setVisibility(View.VISIBLE);
						closeRightButton.setOnClickListener(closeOnClickListener);
					}
				}.start();
				break;
			default:
				break;
		}

		// The confirm button and the rows share the same purchase steps: choose the type, record
		// the start, upload the click and launch billing with oldSku as the item being replaced.
		bindItemClicks();
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				purchasing = true;
				new StringBuilder("购买商品里的订阅集合: ").append(subsSkus.toString());
				LogHelper.logDebug();

				// An id that neither query returned also counts as "subs".
				if (inAppSkus.contains(selectedSubscribeId)) {
					purchaseType = "inapp";
				} else {
					purchaseType = "subs";
				}
				//记录购买里程碑
				sPurchaseRecorder.recordPurchaseStart(activityContext, selectedSubscribeId, purchaseType);
				sStatistics.uploadPurchaseClick(activityContext,
						String.valueOf(selectedPriceId),
						String.valueOf(sSubscribeConfig.entrance.id) + (sSubscribeConfig.entrance.subId == null ? "" : "_" + sSubscribeConfig.entrance.subId),
						"1" + "." + showStyle,
						cfgType,
						purchaseType.equals("subs") ? "1-" + selectedSubscribeId : "2-" + selectedSubscribeId);

				new StringBuilder("购买类型: ")
						.append(purchaseType)
						.append("旧的SKU: ")
						.append(oldSku)
						.append(";新的SKU:")
						.append(selectedSubscribeId);
				LogHelper.logDebug();
				billingClient.launchPurchase(selectedSubscribeId, oldSku, purchaseType);
			}
		});
		// Runs after the earlier hide, so the link is shown only when an agreement URL is set; a
		// tap opens it in an in-app web dialog.
		if (sSubscribeConfig.userAgreement != null) {
			userAgreementView.setVisibility(View.VISIBLE);
			userAgreementView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					WebViewDialog dialog = new WebViewDialog(SubscribeActivity.this);
					dialog.loadUrl(sSubscribeConfig.userAgreement);
					dialog.show();
				}
			});
		}

		// The listener below drives the rest of the screen: setup starts both detail queries, and
		// the two purchase callbacks report results and mark held items.
		billingClient = new BillingManager(this, sChannel, new BillingCallbacks.BillingUpdatesListener() {
			@Override public void onSetupFinished() {
				//先查询订阅的商品，再查询应用内的商品
				LogHelper.logInfo();

				// Every response, successful or not, lowers pendingQueries by one, so the waiting
				// thread can finish once both queries have answered.
				final BillingCallbacks.SkuDetailsResponseListener subsSkuDetailsResponseListener = new BillingCallbacks.SkuDetailsResponseListener() {

					@Override public void onSkuDetailsResponse(@NonNull StatusCode result, List<SkuInfo> skuDetails) {
						new StringBuilder("checkSubs onSkuDetailsResponse:").append(skuDetails.size());
						LogHelper.logDebug();
						//查询完成
						if (result != StatusCode.OK) {
							"Unsuccessful query for type: subs. Error code: ".concat(String.valueOf(result));
							LogHelper.logDebug();
						} else if (skuDetails != null && skuDetails.size() > 0) {
							for (int i = 0; i < skuDetails.size(); i++) {
								SkuInfo skuDetail = skuDetails.get(i);
								subsSkus.add(skuDetail.getSku());
							}
						}
						pendingQueries--;
					}
				};

				{
					// With no skus there is no query to wait for, so the count drops at once.
					if (skuList.size() > 0) {
						new StringBuilder("SUBS——skuList-->").append(skuList.size());
						LogHelper.logDebug();
						billingClient.querySkuDetails("subs", skuList, subsSkuDetailsResponseListener);
					} else {
						LogHelper.logDebug();
						pendingQueries--;
					}
				}
				{
					// A sku returned by the in-app query is added to inAppSkus, and its row, if
					// any, is struck through, dimmed, unchecked and made unclickable.
					final BillingCallbacks.SkuDetailsResponseListener inAppSkuDetailsResponseListener = new BillingCallbacks.SkuDetailsResponseListener() {

						@Override public void onSkuDetailsResponse(@NonNull StatusCode result, List<SkuInfo> skuDetails) {
							new StringBuilder("checkInApp onSkuDetailsResponse:").append(skuDetails.size());
							LogHelper.logDebug();
							//查询完成
							if (result != StatusCode.OK) {
								"Unsuccessful query for type: subs. Error code: ".concat(String.valueOf(result));
								LogHelper.logDebug();
							} else if (skuDetails != null && skuDetails.size() > 0) {
								for (int i = 0; i < skuDetails.size(); i++) {
									final SkuInfo skuDetail = skuDetails.get(i);
									inAppSkus.add(skuDetail.getSku());
									for (final PriceItemHolder holder : priceItems) {
										if (skuDetail.getSku().equals(holder.subscribeId)) {
											new StringBuilder("Already Purchase InApp. subscribe id -> ").append(skuDetail.getSku());
											LogHelper.logInfo();
											holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
											holder.titleView.setAlpha(0.5f);
											holder.subtitleView.setPaintFlags(holder.subtitleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
											holder.subtitleView.setAlpha(0.5f);
											holder.checkBox.setChecked(false);
											holder.checkBox.setAlpha(0.5f);
											holder.itemView.setClickable(false);
											holder.tagView.setVisibility(View.INVISIBLE);

											// Style 3 swaps the row title to the rounded
											// background for its position, e.g. index 0 uses
											// "btn_item_price_1_round".
											if (showStyle == 3) {
												int index = priceItems.indexOf(holder);
												ResourcesProvider provider = new ResourcesProvider(SubscribeActivity.this);
												holder.titleView.setBackgroundResource(provider.
														getDrawableId(
																"btn_item_price_" + (index + 1) + "_round"));
											}
										}
									}
								}
							}
							pendingQueries--;
						}
					};
					if (skuList.size() > 0) {
						new StringBuilder("INAPP--skuList-->").append(skuList.size());
						LogHelper.logDebug();
						// The subs query was started above, so both responses are now outstanding.
						billingClient.querySkuDetails("inapp", skuList, inAppSkuDetailsResponseListener);
						// asynch query done listener
						new Thread(new Runnable() {
							@Override public void run() {
								while (pendingQueries > 0) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								if (!fallbackShown) {
									sStatistics.uploadShow(activityContext, "1",
											String.valueOf(sSubscribeConfig.entrance.id) + (sSubscribeConfig.entrance.subId == null ? "" : "_" + sSubscribeConfig.entrance.subId),
											"1" + "." + showStyle, cfgType,
											buildPurchaseRecord());
									fallbackShown = true;
								}
							}
						}).start();
					} else {
						// With an empty skuList no waiting thread starts, and only the
						// three-second timer or the billing-unavailable branch can report "show".
						LogHelper.logDebug();
						pendingQueries--;
					}
				}
			}

			/**
			 * 购买成功、购买取消
			 */
			@Override public void onPurchasesUpdated(PurchasesResult purchaseResponse) {
				LogHelper.logInfo();
				// The result is stored first so that finishAsUserClosed passes this status on
				// instead of USER_CLOSED_SUBSCRIBE.
				purchaseResult = new SubscribeResult(purchaseResponse.statusCode);
				// A failed purchase is reported with result "2" and an empty order id, and the
				// screen stays open.
				if (!purchaseResponse.statusCode.equals(StatusCode.OK)) {
					sStatistics.uploadPurchaseResult(activityContext,
							"2",
							selectedSubscribeId,
							purchaseType,
							String.valueOf(purchaseResponse.statusCode.codeValue),
							String.valueOf(sSubscribeConfig.entrance.id) + (sSubscribeConfig.entrance.subId != null ? "_" + sSubscribeConfig.entrance.subId : ""),
							"1" + "." + showStyle,
							"",
							cfgType);
				} else {
					boolean found = false;
					if (purchaseResponse.purchases != null) {
						for (PurchaseInfo purchase : purchaseResponse.purchases) {
							// Only a purchase of the selected sku counts: it is recorded, reported
							// as "1" with its order id, and the screen closes.
							if (selectedSubscribeId.equals(purchase.getSku())) {
								new StringBuilder("Purchase success! subscribe id -> ").append(selectedSubscribeId);
								LogHelper.logInfo();
								purchaseResult.purchase = purchase;

								//记录购买成功里程碑
								sPurchaseRecorder.recordPurchaseSuccess(activityContext, purchase.getSku(), purchase.getOrderId(), purchaseType);
								sStatistics.uploadPurchaseResult(activityContext,
										"1",
										selectedSubscribeId,
										purchaseType,
										String.valueOf(purchaseResponse.statusCode.codeValue),
										String.valueOf(sSubscribeConfig.entrance.id) + (sSubscribeConfig.entrance.subId != null ? "_" + sSubscribeConfig.entrance.subId : ""),
										"1" + "." + showStyle,
										purchase.getOrderId(),
										cfgType);
								finishAsUserClosed();
								found = true;
								break;
							}
						}
					}

					// 本次回调中没有当前选中的商品时，重新查询已购买的商品
					if (!found) {
						// When the update lacks the selected sku, the static sBillingClient is
						// asked for held purchases, and the same match-record-close steps run on
						// its answer; with no match the screen stays open.
						sBillingClient.queryPurchases(new BillingCallbacks.PurchasesQueryListener() {
							@Override public void onPurchasesQueried(PurchasesResult purchaseResponse) {
								if (purchaseResponse.purchases != null) {
									for (PurchaseInfo purchase : purchaseResponse.purchases) {
										if (selectedSubscribeId.equals(purchase.getSku())) {
											new StringBuilder("Purchase success! subscribe id -> ").append(selectedSubscribeId);
											LogHelper.logInfo();
											purchaseResult.purchase = purchase;

											//记录购买成功里程碑
											sPurchaseRecorder.recordPurchaseSuccess(activityContext, purchase.getSku(), purchase.getOrderId(), purchaseType);
											sStatistics.uploadPurchaseResult(activityContext,
													"1",
													selectedSubscribeId,
													purchaseType,
													String.valueOf(purchaseResponse.statusCode.codeValue),
													String.valueOf(sSubscribeConfig.entrance.id) + (sSubscribeConfig.entrance.subId != null ? "_" + sSubscribeConfig.entrance.subId : ""),
													"1" + "." + showStyle,
													purchase.getOrderId(),
													cfgType);
											finishAsUserClosed();
											break;
										}
									}
								}
							}
						});
					}
				}
			}

			/**
			 * 已经购买过的商品执行此回调
			 */
			@Override public void onPurchasesQueried(PurchasesResult purchaseResponse) {
				LogHelper.logInfo();

				// 检测是否有已经购买的商品，已购买的商品置为不可选
				if (purchaseResponse.purchases != null) {
					for (PurchaseInfo purchase : purchaseResponse.purchases) {
						// Type "1" means a known subscription, "2" a known in-app item, and "" a
						// sku that neither query returned.
						String type = subsSkus.contains(purchase.getSku()) ? "1" : inAppSkus.contains(purchase.getSku()) ? "2" : "";
						if (!type.equals("")) {
							// An unacknowledged purchase of a known type is reported with state
							// "2" and skipped, so its row stays selectable. Acknowledged ones are
							// reported with state "1" and then greyed out. Purchases of unknown
							// type are not reported but still reach the row loop.
							if (!purchase.isAcknowledged()) {
								sStatistics.uploadPurchasedState(activityContext,
										"1",
										"2",
										purchase.getSku(),
										purchase.getOrderId(),
										type);
								continue;
							} else {
								sStatistics.uploadPurchasedState(activityContext,
										"1",
										"1",
										purchase.getSku(),
										purchase.getOrderId(),
										type);
							}
						}
						for (PriceItemHolder holder : priceItems) {
							if (purchase.getSku().equals(holder.subscribeId)) {
								new StringBuilder("Already Purchase. subscribe id -> ").append(purchase.getSku());
								LogHelper.logInfo();
								// When several held purchases match rows, the last one matched
								// becomes oldSku.
								oldSku = purchase.getSku();
								holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
								holder.titleView.setAlpha(0.5f);
								holder.subtitleView.setPaintFlags(holder.subtitleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
								holder.subtitleView.setAlpha(0.5f);
								holder.checkBox.setChecked(false);
								holder.checkBox.setAlpha(0.5f);
								holder.itemView.setClickable(false);
								holder.tagView.setVisibility(View.INVISIBLE);

								if (showStyle == 3) {
									int index = priceItems.indexOf(holder);
									ResourcesProvider provider = new ResourcesProvider(SubscribeActivity.this);
									holder.titleView.setBackgroundResource(provider.
											getDrawableId(
													"btn_item_price_" + (index + 1) + "_round"));
								}
							}
						}
					}
				}
				// Any status other than OK is shown to the user as a short toast with the status
				// message.
				if (purchaseResponse.statusCode != StatusCode.OK) {
					Toast.makeText(activityContext, purchaseResponse.statusCode.msg, Toast.LENGTH_SHORT).show();
				}
				// When billing is unavailable the detail queries may never answer, so the "show"
				// statistic is sent here straight away.
				if (purchaseResponse.statusCode.equals(StatusCode.BILLING_UNAVAILABLE) && !fallbackShown) {
					sStatistics.uploadShow(activityContext, "1",
							String.valueOf(sSubscribeConfig.entrance.id) + (sSubscribeConfig.entrance.subId != null ? "_" + sSubscribeConfig.entrance.subId : ""),
							"1" + "." + showStyle, cfgType,
							buildPurchaseRecord());
					fallbackShown = true;
				}
				// Each listed sku missing from the held purchases is reported as not owned, with
				// type "2" for in-app and "1" otherwise.
				for (String sku : skuList) {
					boolean exist = false;
					if (purchaseResponse.purchases != null) {
						for (PurchaseInfo purchase : purchaseResponse.purchases) {
							if (sku.equals(purchase.getSku())) {
								exist = true;
								break;
							}
						}
					}
					if (!exist) {
						sStatistics.uploadPurchasedState(activityContext, "2", "2", sku, null, inAppSkus.contains(sku) ? "2" : "1");
					}
				}
			}
		});

		// Fallback that sends the "show" statistic after three seconds if neither the query-wait
		// thread nor the billing branch has sent it yet.
		new Thread(new Runnable() {
			@Override public void run() {
				try {
					Thread.sleep(3000);
					if (!fallbackShown) {
						sStatistics.uploadShow(activityContext,
								"1",
								String.valueOf(sSubscribeConfig.entrance.id) + (sSubscribeConfig.entrance.subId == null ? "" : "_" + sSubscribeConfig.entrance.subId),
								"1" + "." + showStyle,
								cfgType,
								buildPurchaseRecord());
						fallbackShown = true;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

		// Close-system-dialogs broadcasts that carry the reason "homekey" mean the user pressed
		// Home.
		homeKeyReceiver = new BroadcastReceiver() {
			final String SYSTEM_REASON = "reason";
			final String SYSTEM_HOME_KEY = "homekey";

			@Override public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
					String reason = intent.getStringExtra(SYSTEM_REASON);
					if (reason != null) {
						if (reason.equals(SYSTEM_HOME_KEY)) {
							// If the config does not take over the Home key, the press is only
							// reported as close position "6" and the app goes to the background.
							if (!sProductConfig.isIfHijackHomeKey()) {
								sStatistics.uploadClose(activityContext, "6",
										String.valueOf(sSubscribeConfig.entrance.id) + (sSubscribeConfig.entrance.subId == null ? "" : "_" + sSubscribeConfig.entrance.subId),
										"1" + "." + showStyle, cfgType,
										buildPurchaseRecord());
								return;
							}
							// While a purchase is in progress the billing UI is in front, so the
							// screen is not brought back.
							if (purchasing) {
								return;
							}
							// Otherwise this activity is started again through a PendingIntent in
							// a new task, which brings the screen back in front after Home.
							Intent pending = new Intent();
							pending.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							pending.setAction("android.intent.action.MAIN");
							pending.addCategory("android.intent.category.LAUNCHER");
							ComponentName cn = new ComponentName(SubscribeActivity.this, SubscribeActivity.class);
							pending.setComponent(cn);
							PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, pending, 0);
							try {
								pendingIntent.send();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		// Registered here and unregistered in onDestroy, so it only acts while this activity
		// exists.
		registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		// From Lollipop on, the content is laid out behind transparent status and navigation bars;
		// KitKat only gets translucent bars, and older versions are left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	/**
	 * 绑定界面数据，最后决策出默认选中项目
	 */
	private void bindContent() {
		titleView.setText(sProductConfig.getTitle());
		subtitleView.setText(sProductConfig.getSubTitle());
		describeView.setText(sProductConfig.getDescription());
		confirmButton.setText(sProductConfig.getButtonConfirmText());
		moreView.setText(sProductConfig.getMoreText());

		for (PriceItemHolder holder : priceItems) {
			// All rows start hidden; only those bound in the last loop become visible, so unused
			// rows take no space.
			holder.itemView.setVisibility(View.GONE);
		}

		// Styles 1 and 2 have no price rows: the first config item is the one bought.
		if (priceItems.size() == 0) {
			// This assumes the config has at least one subscribe item.
			selectedSubscribeId = sProductConfig.getSubscribeItems().get(0).getSubscribeId();
			selectedPriceId = sProductConfig.getSubscribeItems().get(0).getPriceId();
			skuList.add(selectedSubscribeId);
			return;
		}

		ProductConfig.SubscribeItem selected = null;
		// If several items share the default price id, the last one wins. The list returned by
		// getSubscribeItems is reordered in place, so later index lookups in bindItemClicks see
		// the moved order.
		if (sProductConfig.getDefaultSelectPrice() > 0) {
			boolean selectSuccess = false;
			int priceId = sProductConfig.getDefaultSelectPrice();
			for (ProductConfig.SubscribeItem item : sProductConfig.getSubscribeItems()) {
				if (item.getPriceId() == priceId) {
					selectedSubscribeId = item.getSubscribeId();
					selectedPriceId = item.getPriceId();
					if (priceItems.size() != 0) {
						priceItems.get(0).checkBox.setChecked(true);
						selected = item;
					}
					selectSuccess = true;
				}
			}
			if (selected != null) {
				sProductConfig.getSubscribeItems().remove(selected);
				sProductConfig.getSubscribeItems().add(0, selected);
			}
			// No item has the default price id, so the first config item is selected.
			if (!selectSuccess && priceItems.size() != 0) {
				selectedSubscribeId = sProductConfig.getSubscribeItems().get(0).getSubscribeId();
				selectedPriceId = sProductConfig.getSubscribeItems().get(0).getPriceId();
				priceItems.get(0).checkBox.setChecked(true);
			}
		} else {
			if (priceItems.size() != 0) {
				selectedSubscribeId = sProductConfig.getSubscribeItems().get(0).getSubscribeId();
				selectedPriceId = sProductConfig.getSubscribeItems().get(0).getPriceId();
				priceItems.get(0).checkBox.setChecked(true);
			}
		}

		// Binds min(item count, row count) rows, e.g. two items in style 3 leave the third row
		// hidden; skuList is built in the same order.
		for (int i = 0; i < sProductConfig.getSubscribeItems().size() && i < priceItems.size(); i++) {
			ProductConfig.SubscribeItem item = sProductConfig.getSubscribeItems().get(i);
			skuList.add(item.getSubscribeId());
			PriceItemHolder holder = priceItems.get(i);
			holder.titleView.setText(item.getItemTitle());
			// A subtitle that is the literal text "null" is shown as empty.
			holder.subtitleView.setText(item.getItemSubTitle().equals("null") ? "" : item.getItemSubTitle());
			if (!item.getLabel().isEmpty()) {
				holder.tagView.setText(item.getLabel());
				holder.tagView.setVisibility(View.VISIBLE);
				// In style 3, a row with a label uses the corner background for its position, e.g.
				// row 2 uses "btn_item_price_2_corner".
				if (showStyle == 3) {
					ResourcesProvider provider = new ResourcesProvider(this);
					holder.titleView.setBackgroundResource(provider.
							getDrawableId("btn_item_price_" + (i + 1) + "_corner"));
				}
			}
			// The click listener reads the holder back from this tag to check its box.
			holder.itemView.setTag(holder);
			holder.itemView.setVisibility(View.VISIBLE);
			holder.subscribeId = item.getSubscribeId();
			holder.priceId = item.getPriceId();
		}

	}

	/**
	 * Holds the views of one price row and the config ids bound to it; subscribeId stays null for
	 * rows that bindContent did not fill.
	 */
	final class PriceItemHolder {
		RelativeLayout itemView;
		TextView titleView;
		TextView subtitleView;
		TextView tagView;
		CheckBox checkBox;
		String subscribeId;
		int priceId;

		PriceItemHolder(@NonNull RelativeLayout item) {
			this.itemView = item;
			this.titleView = item.findViewById(R.id.subscribe_price_title);
			this.subtitleView = item.findViewById(R.id.subscribe_price_subtitle);
			this.tagView = item.findViewById(R.id.subscribe_price_tag);
			this.checkBox = item.findViewById(R.id.subscribe_price_check);
			// The label tag is hidden until bindContent finds a non-empty label for the row.
			this.tagView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each row acts as a single-choice button: a tap unchecks every box, checks the tapped one and
	 * selects the config item at the row's index. In layouts without a visible confirm button, the
	 * tap also starts the purchase at once.
	 */
	private void bindItemClicks() {
		for (final PriceItemHolder holder : priceItems) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					for (PriceItemHolder item : priceItems) {
						item.checkBox.setChecked(false);
					}
					((PriceItemHolder) v.getTag()).checkBox.setChecked(true);
					int index = priceItems.indexOf(holder);
					ProductConfig.SubscribeItem selected = sProductConfig.getSubscribeItems().get(index);
					selectedSubscribeId = selected.getSubscribeId();
					selectedPriceId = selected.getPriceId();
					new StringBuilder("SubscribeActivity -> current select SubscribeId : ").append(selectedSubscribeId);
					LogHelper.logInfo();
					// A GONE confirm button marks a layout where tapping a row buys directly,
					// using the same steps as the confirm handler.
					if (confirmButton.getVisibility() == View.GONE) {
						purchasing = true;
						new StringBuilder("购买商品里的订阅集合: ").append(subsSkus.toString());
						LogHelper.logDebug();

						if (inAppSkus.contains(selectedSubscribeId)) {
							purchaseType = "inapp";
						} else {
							purchaseType = "subs";
						}
						//记录购买里程碑

						sPurchaseRecorder.recordPurchaseStart(activityContext, selectedSubscribeId, purchaseType);
						sStatistics.uploadPurchaseClick(activityContext,
								String.valueOf(selectedPriceId),
								String.valueOf(sSubscribeConfig.entrance.id) + (sSubscribeConfig.entrance.subId == null ? "" : "_" + sSubscribeConfig.entrance.subId),
								"1" + "." + showStyle,
								cfgType,
								purchaseType.equals("subs") ? "1-" + selectedSubscribeId : "2-" + selectedSubscribeId);

						new StringBuilder("购买类型: ")
								.append(purchaseType)
								.append("旧的SKU: ")
								.append(oldSku)
								.append(";新的SKU:")
								.append(selectedSubscribeId);
						LogHelper.logDebug();
						billingClient.launchPurchase(selectedSubscribeId, oldSku, purchaseType);
					}
				}
			});
		}
	}

	/**
	 * 初始化该Activity的必要参数
	 */
	public static void setProductConfig(ProductConfig productConfig) {
		sProductConfig = productConfig;
	}

	/**
	 * 初始化该Activity的必要参数
	 */
	public static void setSubscribeConfig(SubscribeConfig subscribeConfig) {
		sSubscribeConfig = subscribeConfig;
	}

	/**
	 * Used both for closing and for a successful purchase. A stored purchase result is passed on
	 * as it is, and only when none exists does the callback get USER_CLOSED_SUBSCRIBE.
	 */
	public final void finishAsUserClosed() {
		if (purchaseResult == null) {
			purchaseResult = new SubscribeResult(StatusCode.USER_CLOSED_SUBSCRIBE);
		}
		sSubscribeConfig.resultCallback.onResult(purchaseResult);
		finish();
	}

	@Override public void onBackPressed() {
		// When the config takes over the back key, Back does nothing; otherwise it is reported as
		// close position "5" and closes the screen.
		if (!sProductConfig.isIfHijackReturnKey()) {
			sStatistics.uploadClose(activityContext, "5",
					String.valueOf(sSubscribeConfig.entrance.id) + (sSubscribeConfig.entrance.subId == null ? "" : "_" + sSubscribeConfig.entrance.subId),
					"1" + "." + showStyle, cfgType,
					buildPurchaseRecord());
			finishAsUserClosed();
		}
	}

	@Override protected void onResume() {
		super.onResume();
		// Coming back from the billing flow clears the flag, so the home-key receiver brings the
		// screen back again.
		purchasing = false;
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		if (homeKeyReceiver != null) {
			unregisterReceiver(homeKeyReceiver);
		}
	}
}
