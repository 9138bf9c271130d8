/*
 * Shows one of three agreement texts in a scrolling text view, plus a list of rows the user taps
 * to choose which text to read. bindLayout supplies the screen's layout, and initDatas, the setup
 * hook overridden from BaseActivity, calls upuidata to show the designated-driver terms at once.
 * Tapping a row runs goneview, which hides the rows and their divider lines, raises the tuchnum
 * counter and shows the scroll view at its top; the row's text is loaded after that. Back, from
 * the system key or the back view, lowers the counter and calls upuidata again, and closes the
 * screen once the counter is already zero.
 */
package com.vellalor.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vellalor.client.R;
import com.vellalor.client.presenter.BaseActivity;

public class AgreementActivity extends BaseActivity {

    /**
     * Divider line shown with the ptdd row; goneview hides it together with the row so only the
     * reading view remains.
     */
    @BindView(R.id.wdxy_ptddline)
    TextView wdxyPtddline;
    @BindView(R.id.wdxy_ptddll)
    LinearLayout wdxyPtddll;
    @BindView(R.id.wdxy_zcddline)
    TextView wdxyZcddline;
    @BindView(R.id.wdxy_zcddll)
    LinearLayout wdxyZcddll;
    /**
     * Row whose click loads getdjagreement; goneview hides it along with the other rows.
     */
    @BindView(R.id.wdxy_djddll)
    LinearLayout wdxyDjddll;
    /**
     * Single text view shared by all three agreement loaders, so whichever was called last decides
     * what is shown.
     */
    @BindView(R.id.wtxy_tv)
    TextView wtxyTv;
    /**
     * Scroll view wrapping wtxyTv; goneview makes it visible and resets it to the top each time a
     * row is opened.
     */
    @BindView(R.id.agreement_scroll)
    ScrollView agreementScroll;
    /**
     * Count of row taps not yet undone by back. goneview adds one per tap and each back press with
     * a nonzero count removes one; for example two taps then back leaves 1, a second back leaves
     * 0, and a third back closes the activity.
     */
    private int tuchnum = 0;
    /**
     * Holds the string most recently put into wtxyTv.
     */
    private String agreement;

    @Override
    protected int bindLayout() {
        // Layout resource for this screen; it must contain every id bound above and every id
        // listed in onViewClicked, or binding and the click switch cannot find them.
        return R.layout.agreement_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        // Opens the screen directly on the designated-driver text, with the counter still at 0.
        upuidata();
    }

    private void upuidata() {
        // barnum is 0 here, so barnum + 1 == 1 is true and the first branch runs on each call,
        // both at setup and after a back press.
        int barnum = 0;
        if (barnum + 1 == 1) {
            agreementScroll.setVisibility(View.VISIBLE);
            // Reloads the designated-driver text, so a back press that does not finish always ends
            // on this text whatever row was open.
            agreement = getdjagreement();
            wtxyTv.setText(agreement);
        } else {
            agreementScroll.setVisibility(View.GONE);
            wdxyDjddll.setVisibility(View.VISIBLE);
            wdxyPtddll.setVisibility(View.GONE);
            wdxyPtddline.setVisibility(View.GONE);
            wdxyZcddll.setVisibility(View.GONE);
            wdxyZcddline.setVisibility(View.GONE);
        }

    }

    /**
     * System back follows the same counter rule as the wdxy_back click: with no open taps it
     * finishes the activity, otherwise it undoes one tap and redraws through upuidata instead of
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (tuchnum == 0) {
            finish();
        } else {
            tuchnum = tuchnum - 1;
            upuidata();
        }
    }

    /**
     * One handler for the back view and the three rows. Each row case calls goneview before
     * setting the text, so the counter rises and the scroll view is reset before the new text
     * appears.
     */
    @OnClick({R.id.wdxy_back, R.id.wdxy_djddll, R.id.wdxy_ptddll, R.id.wdxy_zcddll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Same counter rule as onBackPressed: finish at 0, otherwise step the counter down by
            // one and redraw.
            case R.id.wdxy_back://返回
                if (tuchnum == 0) {
                    finish();
                } else {
                    tuchnum = tuchnum - 1;
                    upuidata();
                }
                break;
            // Designated-driver terms, the same text initDatas shows.
            case R.id.wdxy_djddll:
                goneview();
                agreement = getdjagreement();
                wtxyTv.setText(agreement);
                break;
            // Platform service terms.
            case R.id.wdxy_ptddll:
                goneview();
                agreement = getptagreement();
                wtxyTv.setText(agreement);
                break;
            // Ride-hailing user service terms.
            case R.id.wdxy_zcddll:
                goneview();
                agreement = getzcagreement();
                wtxyTv.setText(agreement);
                break;
        }
    }

    /**
     * Switches the screen from the row list to the reading view. The counter rises on every call,
     * repeat taps included, so back must be pressed once per tap before the activity finishes.
     */
    private void goneview() {
        tuchnum = tuchnum + 1;
        wdxyDjddll.setVisibility(View.GONE);
        wdxyPtddll.setVisibility(View.GONE);
        wdxyPtddline.setVisibility(View.GONE);
        wdxyZcddll.setVisibility(View.GONE);
        wdxyZcddline.setVisibility(View.GONE);
        agreementScroll.setVisibility(View.VISIBLE);
        // Making the scroll view focusable and giving it focus before fullScroll(FOCUS_UP) brings
        // it to the top, so a newly loaded text is read from its start rather than from the scroll
        // position left by the previous text.
        agreementScroll.setFocusable(true);
        agreementScroll.setFocusableInTouchMode(true);
        agreementScroll.requestFocus();
        agreementScroll.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Builds the designated-driver terms by joining string literals. Each numbered clause starts
     * with three tabs as an indent and is followed by a blank line, while the two sub-items of
     * clause 11 use four tabs and only a single line break, so they sit directly under their
     * clause.
     */
    private String getdjagreement() {
        String wfxytext = "\t\t\t" + "1、本协议适用于示例出行代驾项目（以下简称代驾公司）为客户提供的司机服务项目。" + "\n"
                + "\n" + "\t\t\t2、客户签字即确认了解本次服务收费标准,并依据收费标准向代驾公司支付服务费用。" + "\n"
                + "\n" + "\t\t\t3、客户须根据代驾公司提供的驾驶员信息核实驾驶员工号及身份，如因未经身份核实使用了非代驾公司派出的驾驶员，所带来的纠纷或损害，代驾公司不承担责任。" + "\n"
                + "\n" + "\t\t\t4、客户在本协议签字即确认本次服务所用车辆具备代驾公司提供服务的三个必要条件：车辆手续齐全、车况正常（各部件完好、未进行非法改装等）、有车辆保险（须包含交强险、车辆损失险、第三者责任险）：如以上条件不具备，请客户如实告知代驾公司的驾驶员，驾驶员有权拒绝本次服务。如因客户不主动告知或隐瞒以上状况带来的纠纷或者损害，代驾公司不承担任何责任，客户自行负责。" + "\n"
                + "\n" + "\t\t\t5、对于严重醉酒、意识不清醒的客户必须有清醒同伴的陪同，陪同人员在本服务协议上签字方可提供服务，并具有等同于当事人一样的权利与义务，所签署的协议视为当事人本人签署，否则代驾公司的驾驶员有权利拒绝本次代驾服务。" + "\n"
                + "\n" + "\t\t\t6、代驾公司司机经过严格筛选备案，但客户在上车时，须检查车上的贵重物品并妥善保管，如发生物品丢失情况，请及时提出并报警，驾驶员会及时汇报公司并配合警方调查。服务结束同意司机离开后即确认本次服务过程中没有发生物品丢失情况。" + "\n"
                + "\n" + "\t\t\t7、服务途中，代驾公司的驾驶员不得违章行驶，如果不慎违章行驶，违章罚款由代驾公司承担；客户有权要求代驾公司的驾驶员走特定路线，但不得要求违章行驶，如果客户提出违章要求，代驾公司的驾驶员有权拒绝。" + "\n"
                + "\n" + "\t\t\t8、因（例如：方向盘及刹车失灵、爆胎、自燃、机件老化、外界掉落异物对车辆损伤、轮胎扎钉等非人员操作造成的车辆故障及交通事故）代驾公司均不承担责任。"+"\n"
                +"\n"+"\t\t\t9、客户没有通过代驾公司正规预约渠道进行预约的，私下预约代驾公司的驾驶员提供服务，签订的本协议无效。"+"\n"
                +"\n"+"\t\t\t10、本协议由代驾公司盖章，客户签字即时生效，协议一式两份，客户、驾驶员各保留一份。"+"\n"
                +"\n"+"\t\t\t11、驾驶服务中，如遇意外交通事故发生，代驾车辆负主要责任，先行使用客户车辆保险理赔。车辆保险免赔部分由代驾公司承担；非代驾车辆负主要责任，代驾公司不负责损失赔偿。"+"\n"
                +"\t\t\t\t（1）事故车辆保费上浮赔付：事故车辆由于出险导致第二年车辆商业险保费上升部分，以如下方案为标准予以赔偿：赔款金额<上年保费的10%,一次性赔偿300元上年保费的10%<赔偿金额≤上年保费的50%，赔偿金额为上年保险的10%；上年保费的50%<赔偿金额≤上年保费的100%，赔偿金额为上年保费的20%；上年保费的100%<赔款金额≤上年保费的200%,赔偿金额为上年保费的30%；   赔款金额>上年保费的200%，赔偿金额为上年保费的50%。"+"\n"
                +"\t\t\t\t（2）交通补偿款的赔付：在车辆维修期间，维修时间（需二类以上维修机构以维修定损单为准）≤7天按50/天赔偿。在车辆维修期间，维修时间（需二类上以维修机构以维修定损单为准>7天按一次性500元赔偿。"+"\n"
                +"\n";
        // The joined literals form a compile-time constant, so each call returns the same text.
        return wfxytext;
    }

    /**
     * Builds the platform service agreement. Headings and clauses are separated by paired line
     * breaks and, unlike the other two texts, carry almost no tab indent; the text ends with one
     * line break.
     */
    private String getptagreement() {
        String wfxytext = "本示例出行平台服务协议由尊贵的用户与示例出行平台"
                + "双方，因用户使用示例出行平台所提供的各项服务而与示例出行平台订立的正式的，完整的协议（以下简称“示例出行协议”）。"
                + "本协议内容同时包括示例出行平台不定期发布或更新的相关协议、业务规则等内容，上述内容一经正式发布，即成为示例出行协议的组成部分。"
                + "\n" + "\n" + "用户在下载示例出行平台的“示例出行APP”或在使用示例速达平台服务之前，请先仔细阅读本协议，一旦你在示例出行平台的应用程序进行注册或者使用示例出行平台所提供的服务，即表示你均接受示例出行协议的所有条款和条件。用户部分或全部不接受本示例出行协议条款的，不得使用示例出行平台。"
                + "\n\t"
                + "\n1、什么是示例出行平台"
                + "\n1.1 示例出行平台，是为用户提供用户信息管理、配送信息浏览与查询、配送交易撮合与处理、订单查询与管理、代理配送费率磋商与谈判、配送费用代收代付等互联网信息服务和在线交易处理服务的网络平台。示例出行平台并不直接参与用户直接的配送交易，双方因配送合同履行发生争议的，应当根据合同相对性原则自行协商处理货寻求示例出行平台调解争议。"
                + "\n"
                + "\n1.2用户，示例出行平台的用户分为二种类型，分别为："
                + "\n"
                + "\n1.2.1指在示例出行平台发布物流配送需求信息，并且显示在示例出行平台上的配送订单的需求方即用户之需求者。"
                + "\n"
                + "\n1.2.2 指为示例出行平台提供配送服务的提供方，即用户之承运这（以下简称“承运者”）。在本示例出行协议项下，特指已经登录或下载示例出行平台，并自愿申请注册，且必须年满18周岁具有完全民事行为能力和劳动能力，具有完成配送订单之条件和资质的用户。用户之承运者依约完成配送订单的，并有权根据示例出行平台业务规则自另一用户之需求者处获取相应的报酬。任何时候，用户之承运者与示例出行平台直接并非劳动、劳务、雇佣关系。"
                + "\n"
                + "\n1.3发布物流需求信息及提供配送服务"
                + "\n"
                + "\n示例出行平台，作为城市内物流配送信息的发布和交易平台，为本平台用户提供并协助完成不同用户之间的物流交易需求。"
                + "\n"
                + "\n1.3.1 发布物流交易信息是指用户之需求者通过示例出行平台发布的，在示例出行平台显示的采购配送服务需求等邀约信息（包括但不限于用户信息、货物类型、配送地址、收发货人信息及配送费用等）。"
                + "\n"
                + "\n1.3.2用户之承运者一旦通过APP移动端点击或确认的方式承诺配送订单的，配送合同即为生效。订单作为用户之间的线上配送合同，是双方权利义务的证明文件。不涉及相关使用者双方线下达成的任何交易。"
                + "\n"
                + "\n1.3.3用户双方在线下达成的任何交易需各自保留相关凭证。"
                + "\n"
                + "\n2、用户资质承诺和平台规则的完全认可和遵守"
                + "\n2.1用户必须完全同意平台所有服务规则并通过示例出行平台注册审核程后才能成为示例出行平台的完全用户。在用户按照注册审核程序页面提示填写信息，阅读并同意本示例出行协议并完成全部注册审核程序后，或以示例出行平台允许的其他方式实际使用示例出行平台的服务时，用户即接受示例出行协议的约束。"
                + "\n"
                + "\n2.2用户须要确认有条件、有资质注册和使用示例出行平台的服务。用户应当是具备完全民事行为能力和责任能力的自然人、法人或法律确定的其他组织，用户注册和使用示例出行平台的服务不得违反任何法律或合同约定的义务（包括但不限于竞业限制义务、保密义务等）。如果不具备前述条件或资格的，示例出行平台有权冻结或注销该用户的账户；由此给示例出行平台造成损失的，示例出行平台有权向用户追偿（包括但不限于赔偿金、罚金、以及诉讼费和律师费等）。"
                + "\n"
                + "\n2.3用户应当保证注册时提供的信息的完整性、真实性、合法性。示例出行平台有权根据也无需要，不时审核用户的注册信息是否完整、真实有效，一旦发现用户信息不符合示例出行平台业务规则的，示例速达平台有权冻结或注销该用户。"
                + "\n"
                + "\n2.4用户之承运者，承诺一经确认订单，即应如约完整履行。示例出行平台有权根据业务规则采取扣款、罚款、终止、冻结该用户作为承运者的资格、注销账户等方式，以此出发用户的履约瑕疵行为。"
                + "\n"
                + "\n2.5 根据业务需要，示例出行平台保留在国家法律允许的范围内，独自决定拒绝服务、"
                + "\n中止服务、终止服务或注销用户账户的权利。"
                + "\n"
                + "\n2.6用户应在时用示例出行平台的服务之前认真阅读本示例出行协议及相关业务规则内容。如对示例出行协议有任何疑问的，应向示例出行平台客服咨询。但无论用户事实上是否在使用示例出行平台平台的服务之前认真阅读了本示例出行协议内容，示例出行平台首次登录时，则默认完全接受本示例出行协议和相关业务规则。只要用户使用示例出行平台的服务，则本示例出行协议即对用户产生约束，届时用户不应以未阅读本示例出行协议的内容或者未获得示例出行平台客服对问询的解答等理由，主张本示例出行协议无效，或者要求撤销示例出行协议。"
                + "\n"
                + "\n2.7 示例出行平台有权根据业务需要，在国家法律允许的范围内，不定期地制定、修改本示例出行协议或业务规则，并在网站或者APP公示的方式进行公示，如用户继续使用示例出行平台的服务，即表示用户完全接受修订后的协议和规则。"
                + "\n"
                + "\n3、协议终止"
                + "\n3.1 用户和示例出行平台订立的该服务协议是无固定期限的合作合约。"
                + "\n"
                + "\n3.2 用户有权随时通过删除移动终端的应用程序来终止合约。"
                + "\n"
                + "\n3.3 用户出现如下行为，示例出行平台有权随时终止合约并立即生效（禁止用户使用示例出行平台的产品和相关服务）。"
                + "\n"
                + "\n（1）违反本示例出行协议内的任何条款"
                + "\n"
                + "\n（2）示例出行平台认定该用户滥用平台产品的应用程序和服务，示例出行平台将不会提前通知的情况下，即行终止合约。并根据本示例出行协议给出必要的合理的相关情况说明。"
                + "\n"
                + "\n3.4 合约终止后，用户应该与示例出行平台指定人员办理相关手续，如未按照规定办理相关手续，示例出行平台有权冻结该用户在平台上的资金，直至其完成相关手续为止。"
                + "\n"
                + "\n4、法律管辖和适用"
                + "\n4.1 本协议的订立、执行和届时及争议的解决均应适用中国法律。"
                + "\n"
                + "\n4.2 本示例出行协议签订地为中华人民共和国山东省烟台市。"
                + "\n"
                + "\n4.3 本示例出行协议我所有条款的标题仅为阅读方便，本身并无实际涵义，不能作为本示例出行协议涵义解释的依据。"
                + "\n"
                + "\n4.4本示例出行协议协议条款无论因何种原因部分无效或不可执行，其余条款仍有效，对双方具有约束力。"
                + "\n"
                + "\n4.5 如双方就本条款内容或其执行发生任何争议，双方应尽力友好协商解决；协商不成时，任何一方均可向本示例出行平台所属公司的注册所在地的人民法院提起诉讼。"
                + "\n";
        return wfxytext;
    }

    /**
     * Builds the ride-hailing user service agreement. Paragraphs start with three tabs after a
     * blank line, and each lettered sub-item carries six tabs because a second three-tab literal
     * is added after the first; the last literal has no trailing line break.
     */
    private String getzcagreement() {
        String wfxytext = "\t\t\t" + "示例出行（以下称“我司”）根据您的出行需求向您提供网约车服务，您访问和使用有关网站、服务、应用程序提供的网约车（专车、快车）预约服务适用本用户服务协议（以下简称“协议”）。"
                + "\n"
                + "\n\t\t\t"
                + "在您注册、使用有关网站、应用程序及接受我司提供的网约车服务之前，请您认真阅读本协议。您选择并使用服务即视为您已充分阅读并接受本协议的所有条款，您同意本协议对您和我司具有法律约束力。本协议在示例出行平台所属公司的注册所在地区签订："
                + "\n"
                + "\n第一条 用户注册"
                + "\n"
                + "\n\t\t\t"
                + "1.1为使用我司服务，您须在移动设备上下载“示例出行”应用程序（以下称“示例出行平台”）并进行注册，注册时您必须保证提供真实有效的信息、移动电话号码等，您知晓并同意，您一经成为示例出行平台注册用户，将会默认开通我司服务账户，账号及密码默认为示例出行平台账户的账号及密码。"
                + "\n"
                + "\n\t\t\t"
                + "1.2如果您是代表个人签订本协议，您应具有完全民事行为能力；如果您是代表法人实体签订本协议，您应获得授权并遵守本《用户服务协议》（并约束该法人实体）。"
                + "\n"
                + "\n第二条 服务内容"
                + "\n"
                + "\n\t\t\t"
                + "您委托我司根据您的出行需求向您提供网约车服务。您可通过下载并安装到移动设备上的“示例出行”应用程序选择并使用上述服务。"
                + "\n"
                + "\n第三条 合同订立"
                + "\n"
                + "\n\t\t\t"
                + "您理解并同意，您通过示例出行平台选择并使用我们的服务，即视为接受本《用户服务协议》并依据本协议与我司达成了合约（以下简称“合约”）。"
                + "\n"
                + "\n第四条 服务使用"
                + "\n"
                + "\n\t\t\t"
                + "4.1您可以通过示例出行平台预约专车/快车服务。我司将按照您的预约信息提供网约车服务。"
                + "\n"
                + "\n\t\t\t"
                + "4.2我司将做出合理的努力，让您获得服务。但这受制于您请求服务之时所在位置周边是否有可提供服务的车辆。"
                + "\n"
                + "\n第五条 担保及承诺"
                + "\n"
                + "\n\t\t\t"
                + "5.1您担保，您向我们提供的信息真实、准确、完整。我们在任何时候都有权验证您所提供的信息，并有权在不提供任何理由的情况下拒绝向您提供服务或拒绝您使用有关网站、服务、应用程序。"
                + "\n"
                + "\n\t\t\t"
                + "5.2您使用我司服务或示例出行平台，即表示您还同意以下事项："
                + "\n"
                + "\n\t\t\t"
                + "\t\t\ta.您出于您个人用途使用服务或下载应用程序，并且不会转售给第三方"
                + "\n\t\t\t"
                + "\t\t\tb.您不会将服务或应用程序用于非法目的，包括（但不限于）发送或存储任何非法资料或者用于欺诈目的；"
                + "\n\t\t\t"
                + "\t\t\tc.您不会利用服务或应用程序骚扰、妨碍他人或造成不便；"
                + "\n\t\t\t"
                + "\t\t\td.您不会影响网络的正常运行；"
                + "\n\t\t\t"
                + "\t\t\te.您不会尝试危害服务或应用程序；"
                + "\n\t\t\t"
                + "\t\t\tf.当我们提出合理请求时，您会提供身份证明；"
                + "\n\t\t\t"
                + "\t\t\tg.您将遵守国家/地区以及您在使用应用程序或服务时所处国家/地区、省和/或市的所有适用法律。"
                + "\n\t\t\t"
                + "5.3如果您违反以上任一约定，我们保留立即终止向您提供服务和拒绝您使用有关网站、服务、应用程序的权利。"
                + "\n"
                + "\n第六条 付款"
                + "\n"
                + "\n\t\t\t"
                + "6.1您同意并认可示例出行平台现行公示或未来更新的有关服务价格标准，您可以在网站上或示例出行平台上查看有关服务的价格。这些价格可能会随时更新，您必须自行留意服务的价格。"
                + "\n"
                + "\n\t\t\t"
                + "6.2您在使用服务后应根据示例出行平台提示及时支付费用。逾期不支付费用且经催告后仍不履行支付义务的，我司有权拒绝您继续使用服务，同时您知悉并同意我司有权视情况将您的违约信息提交第三方征信机构。"
                + "\n"
                + "\n\t\t\t"
                + "6.3您在示例出行平台可以使用您的第三方电子支付账户（包括但不限于微信支付账户或支付宝支付账户）进行支付。处理您使用服务相关的付款时，除了受到本《用户服务协议》的约束之外，还要受电子支付服务商及信用卡/借记卡发卡行的条款和政策的约束。我们对于电子支付服务商或银行发生的错误不承担责任。我们将获取与您使用服务相关的特定交易明细。在使用这些信息时我们将严格遵守相关法律法规和公司的各项政策。"
                + "\n"
                + "\n\t\t\t"
                + "6.4我们提供订单管理功能，您可以随时通过手机应用端查询订单情况。您应在每次服务完成后及时查询实际付款情况，如有异议应当在服务完成后48小时内联系我们，我们将对您提出的异议进行解释和处理。"
                + "\n"
                + "\n第七条 赔偿"
                + "\n"
                + "\n\t\t\t"
                + "您使用示例出行平台的各应用程序及服务，即表示您接受本《用户服务协议》并同意：对于因以下事项产生的或与以下事项相关的任何及所有索赔、费用、赔偿、损失、债务和开销（包括但不限于律师费和诉讼费），您应该予以赔偿："
                + "\n"
                + "\n\t\t\t"
                + "\t\t\ta.您触犯或违反本《用户服务协议》中的任何条款或任何适用的法律法规（无论此处是否提及）；"
                + "\n\t\t\t"
                + "\t\t\tb.您触犯任何第三方的任何权利；"
                + "\n\t\t\t"
                + "\t\t\tc.您滥用应用程序或服务。"
                + "\n第八条 责任"
                + "\n"
                + "\n\t\t\t"
                + "8.1在网站或示例出行平台上向您提供的信息、推荐的服务仅供您参考。我们将在合理的范围内尽力保证该等信息准确，但无法保证其中没有任何错误、缺陷、恶意软件和病毒。对于因使用（或无法使用）网站或滴滴平台导致的任何损害（但排除死亡或人身伤害），我们不承担责任（除非此类损害是由我们的故意或重大过失造成的）。此外，对于因使用（或无法使用）与网站或示例出行平台的电子通信手段导致的任何损害，包括（但不限于）因电子通信传达失败或延时、第三方或用于电子通信的计算机程序对电子通信的拦截或操纵，以及病毒传输导致的损害，我们不承担责任。"
                + "\n"
                + "\n\t\t\t"
                + "8.2您知悉并确认，您通过示例出行平台预约的网约车服务由驾驶员以我司的名义向您提供并对服务质量予以保证。我司将在合理范围内承担相应的责任。同时，为提升服务品质，承担企业社会责任，我司将为您提供相应的服务保障（具体请参见附件一《专快车安全保障执行细则》），例如对于交通事故、治安事故或其他意外事故，我司将提供先行垫付、陪护及主动安全保障。对于超出法律规定应当赔偿的部分或存在侵权责任人、违约责任人的，我司有权向有关当事人追偿。"
                + "\n"
                + "\n第九条 授权及许可"
                + "\n"
                + "\n\t\t\t"
                + "9.1在您遵守本《用户服务协议》的前提下，我们授予您有限的、非排他性的、不可转让的如下许可："
                + "\n"
                + "\n"
                + "以将一份应用程序副本下载并安装到您拥有或控制的单台移动设备上，并仅出于您自己的个人用途运行此应用程序副本。您不得：（1）以任何方式许可、再许可、出售、转售、转让、分配、分发服务或应用程序，或以其他方式进行商业开发或提供给任何第三方；（2）修改服务或应用程序，或者据此创建衍生产品；（3）创建指向服务的互联网“链接”，或在任何其他服务器或基于无线或互联网的设备上“设计”或“镜像”任何应用程序；（4）反向工程或访问应用程序设计或构建竞争产品或服务、使用类似于服务或应用程序的设想或图形来设计或构建产品，或抄袭服务或应用程序的任何设想、特点、功能或图形，或（5）启动自动程序或脚本，每秒发送多个服务器请求或过度加重服务或应用程序负担或妨碍其工作和/或性能的程序。"
                + "\n"
                + "\n\t\t\t"
                + "9.2此外，您不得：（1）发送垃圾邮件或者以其他形式违反适用法律的重复或不受欢迎的邮件；（2）发送或存储侵权、淫秽、威胁、诽谤或者其他非法或侵权资料，包括危害儿童或触犯第三方隐私权的资料；（3）发送或存储包含软件病毒、蠕虫、木马或其他有害的计算机代码、文件、脚本、代理或程序的资料；（4）阻挠或扰乱网站、应用程序、服务或其所含数据的完整性或性能；（5）尝试未经授权地访问网站、应用程序、服务或其相关系统或网络。"
                + "\n"
                + "\n\t\t\t"
                + "9.3在法律允许的最大范围内，我们将有权调查并起诉任何上述违法违规行为。我们可参与并协助执法部门起诉违反本《用户服务协议》的用户。如果我们认为任何内容违反本《用户服务协议》或以其他方式危害网站、平台及/或其中的服务或应用程序，我们保留在不另行通知的情况下随时删除或禁用对这些内容的访问权限的权利。"
                + "\n"
                + "\n第十条 知识产权政策"
                + "\n"
                + "\n\t\t\t"
                + "我们遵守各类适用的知识产权法律法规，并希望用户也遵守。"
                + "\n"
                + "\n第十一条 第三方链接"
                + "\n"
                + "\n\t\t\t"
                + "在您使用网站、应用程序期间，我们可能会不时地提供由第三方拥有并控制的网站链接，以便您跟第三方沟通，向其购买产品或服务，参加其提供的促销活动。该等链接会带领您离开网站、示例出行平台，并且该等链接所指向的第三方网站内容不在我们的控制范围之内，这些第三方网站各自订立了条款、条件和隐私政策。因此，我们不会对这些网站的内容和活动负责，也不会承担任何义务，您应充分理解该等网站的内容及活动并自己全力承担浏览或访问这些网站的法律责任及风险。"
                + "\n"
                + "\n第十二条 合约期限"
                + "\n"
                + "\n\t\t\t"
                + "12.1我们和您订立的这份合约是无固定期限合约。"
                + "\n"
                + "\n\t\t\t"
                + "12.2您有权随时通过永久性删除智能手机上安装的应用程序来终止合约，这样将禁止您使用示例出行平台及其中的应用程序和服务。您可以随时按照我们网站上的说明注销用户账户。"
                + "\n"
                + "\n\t\t\t"
                + "12.3如果您做出以下行为，我们有权随时终止合约并立即生效（即禁止您使用应用程序和服务）："
                + "\n"
                + "\n\t\t\t"
                + "\t\t\ta.您触犯或违反本《用户服务协议》中的任何条款；"
                + "\n\t\t\t"
                + "\t\t\tb.我们认为，您滥用应用程序或服务。我们没有义务提前通知合约终止。终止合约之后，我们将按照本《用户服务协议》给出相关通知。"
                + "\n第十三条 不可抗力"
                + "\n"
                + "\n\t\t\t"
                + "遭受不可抗力事件的一方可暂行中止履行本协议项下的义务直至不可抗力事件的影响消除为止，并且无需为此承担违约责任，但应尽最大努力克服该事件，减少损失的扩大。不可抗力指各方不能控制、不可预见或即使预见亦无法避免的事件，该事件足以妨碍、影响或延误任何一方根据本协议履行其全部或部分义务。该事件包括但不限于自然灾害、战争、政策变化、计算机病毒、黑客攻击或电信机构服务中断造成的事件。"
                + "\n"
                + "\n第十四条 其他"
                + "\n"
                + "\n\t\t\t"
                + "14.1如果本《用户服务协议》的某一（些）条款被认定为无效而其他条款仍能保持有效且其执行不受影响，我们可决定是否继续履行该等其他条款。"
                + "\n"
                + "\n\t\t\t"
                + "14.2我们保留随时修改或替换本《用户服务协议》条款，或者更改、暂停或中断服务或应用程序（包括但不限于，任何功能、数据库或内容的可用性）的权利。届时，我们只需在网站及/或示例出行平台上发布通告或发送通知。您如果不同意我们对本《用户服务协议》所做的修改，您有权停止使用服务。如果您继续使用服务，则视为您接受我们对本《用户服务协议》所做的修改。"
                + "\n"
                + "\n\t\t\t"
                + "14.3我们可以通过以下途径发送通知：在网站及/或示例出行平台上张贴一般通知；按照您在账户信息中登记的电子邮件地址或电话发送电子邮件或短信。"
                + "\n"
                + "\n第十五条 管辖约定"
                + "\n"
                + "\n\t\t\t"
                + "本《用户服务协议》适用中国法律。本协议签订地为示例出行平台所属公司的注册所在地区，关于本《用户服务协议》的违约、终止、履行、解释或有效性，或者网站、示例出行平台的使用所产生的或与其相关的任何冲突、赔偿或纠纷（统称为“争议”），由示例出行平台所属公司的注册所在地人民法院管辖。";
        // Returned text goes straight into wtxyTv through onViewClicked.
        return wfxytext;
    }
}
