/*
 * Shows a dialog of on-screen keys and forwards each tap to the currently connected remote through
 * MyJniManager, as a press event followed by a release event, using key codes numbered as in
 * Android's KeyEvent. The constructor inflates the layout, looks up every key view, scales it with
 * ratios from ScreenUtil and ViewScaler, and registers the dialog itself as the single click
 * listener. onClick then dispatches on the tapped view's id. Two per-dialog flags, symbolMode and
 * upperCaseMode, decide which code a digit key sends and which labels the keys show, and the
 * labels are rewritten in the same branch that flips each flag. A separate touch listener swaps
 * the key-press image while the forward-delete key is held.
 */
package com.pelranor.mobconnector.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

/**
 * The dialog is its own OnClickListener, so one onClick serves every key. The flags and key fields
 * below belong to each instance, so a newly constructed dialog starts with both flags false.
 */
public final class HelpDialog extends Dialog implements View.OnClickListener {

    private Context	context;
    // 发送一次按键事件：pressFlag 为 0 表示按下，1 表示抬起
    private static void sendKey(int pressFlag, int keyCode) {
        // Each call re-reads the singleton's current info, so the connection and session ids are
        // the ones in effect at the moment of the call. When isConnected is false the event is
        // dropped silently, with no error, retry or queueing, so a tap while disconnected has no
        // remote effect.
        if (MyJniManager.getInstance().isConnected())
            MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getConnectionId(), MyJniManager.getInstance().getCurInfo().getSessionId(), pressFlag, keyCode, 0);
    }

    @Override
    public final void onClick(View view) {
        // Dispatches on the id of the tapped view, and any id without a case here does nothing.
        // Each key case sends one press and one release, so the remote gets one complete keystroke
        // per tap.
        switch (view.getId()) {
            case R.id.backarrow:
                //返回键 Back
                sendKey(0, 4);
                // The release uses the same code as the press. The pressFlag order, 0 before 1, is
                // the pattern every key case below follows.
                sendKey(1, 4);
                break;
            // Closing sends no key event and does not reset symbolMode, upperCaseMode or the
            // labels they set.
            case R.id.close:
                //关闭当前Dialog
                HelpDialog.this.dismiss();
                break;
            case R.id.One:
                // symbolMode is read at tap time, so the code sent matches the label set by the
                // last symbol-key tap. For example, after one symbol tap this key sends 55 down
                // and 55 up, and after a second tap it sends 8 again.
                if(symbolMode){
                    sendKey(0, 55);sendKey(1, 55);//逗号Comma
                }
                else {
                    sendKey(0, 8);sendKey(1, 8);//1
                }
                break;
            case R.id.Two:
                if(symbolMode){
                    sendKey(0, 76);sendKey(1, 76);//斜杠Slash
                }
                else {
                    sendKey(0, 9);sendKey(1, 9);//2
                }
                break;
            case R.id.Three:
                // The "!" label is sent as 1 pressed while Shift is held.
                if(symbolMode){
                    sendKey(0, 59);//shift
                    sendKey(0, 8);sendKey(1, 8);//1
                    // Shift goes up only after both events of the 8, so the sequence is 59 down, 8
                    // down, 8 up, 59 up. Releasing Shift before the 8 down would send the 8
                    // unshifted.
                    sendKey(1, 59);
                }
                else {
                    sendKey(0, 10);sendKey(1, 10);//3
                }
                break;
            case R.id.Four:
                // The "_" label is sent the same way, as Minus with Shift held.
                if(symbolMode){
                    sendKey(0, 59);//shift
                    sendKey(0, 69);sendKey(1, 69);//减号Minus
                    // Same nesting as above: the Minus press and release both fall inside the
                    // Shift hold.
                    sendKey(1, 59);
                }
                else {
                    sendKey(0, 11);sendKey(1, 11);//4
                }
                break;
            case R.id.Five:
                if(symbolMode){
                    sendKey(0, 18);sendKey(1, 18);//井号Pound
                }
                else {
                    sendKey(0, 12);sendKey(1, 12);//5
                }
                break;
            case R.id.Six:
                if(symbolMode){
                    sendKey(0, 162);sendKey(1, 162);//左括号Left_Paren
                }
                else {
                    sendKey(0, 13);sendKey(1, 13);//6
                }
                break;
            case R.id.Seven:
                if(symbolMode){
                    sendKey(0, 163);sendKey(1, 163);//右括号Right_Paren
                }
                else {
                    sendKey(0, 14);sendKey(1, 14);//7
                }
                break;
            case R.id.Eight:
                if(symbolMode){
                    sendKey(0, 17);sendKey(1, 17);//星号Star
                }
                else {
                    sendKey(0, 15);sendKey(1, 15);//8
                }
                break;
            case R.id.Nine:
                if(symbolMode){
                    // The ":" label is sent as Semicolon with Shift held.
                    sendKey(0, 59);//shift
                    sendKey(0, 74);sendKey(1, 74);//分号Semicolon
                    sendKey(1, 59);
                }
                else {
                    sendKey(0, 16);sendKey(1, 16);//9
                }
                break;
            case R.id.Zero:
                if(symbolMode){
                    // Here Minus is sent without Shift. The key labelled "_" sends the same code
                    // 69, but wrapped in a Shift hold.
                    sendKey(0, 69);sendKey(1, 69);//减号Minus
                }
                else {
                    sendKey(0, 7);sendKey(1, 7);//0
                }
                break;
            // This key flips with symbol mode too. Normally it shows "_" and sends Minus with
            // Shift held; in symbol mode it shows "+" and sends KEYCODE_PLUS.
            case R.id.underline:
                if(symbolMode){
                    sendKey(0, 81);sendKey(1, 81);//加号Plus
                }
                else {
                    sendKey(0, 59);//shift
                    sendKey(0, 69);sendKey(1, 69);//减号Minus
                    sendKey(1, 59);
                }
                break;
            // One tap on this key runs both the KeyPressListener image swap and this click case.
            case R.id.SpaceArrow:
                //向前删除键Forward_Del
                sendKey(0, 112);sendKey(1, 112);
                break;
            // Letter keys send the same code in either case mode. Only the shift case changes what
            // the letters look like.
            case R.id.Q:
                //q键
                sendKey(0, 45);sendKey(1, 45);
                break;
            case R.id.W:
                //w键
                sendKey(0, 51);sendKey(1, 51);
                break;
            case R.id.E:
                //e键
                sendKey(0, 33);sendKey(1, 33);
                break;
            case R.id.R:
                //r键
                sendKey(0, 46);sendKey(1, 46);
                break;
            case R.id.T:
                //t键
                sendKey(0, 48);sendKey(1, 48);
                break;
            case R.id.Y:
                //y键
                sendKey(0, 53);sendKey(1, 53);
                break;
            case R.id.U:
                //u键
                sendKey(0, 49);sendKey(1, 49);
                break;
            case R.id.I:
                //i键
                sendKey(0, 37);sendKey(1, 37);
                break;
            case R.id.O:
                //o键
                sendKey(0, 43);sendKey(1, 43);
                break;
            case R.id.P:
                //p键
                sendKey(0, 44);sendKey(1, 44);
                break;
            case R.id.Enter:
                //方向键中心确认DPAD_CENTER
                sendKey(0, 23);sendKey(1, 23);
                break;
            case R.id.shift:
                //Shift键
                if(upperCaseMode){
                    upperCaseMode=false;
                }
                else {
                    upperCaseMode=true;
                }
                // All 26 letter labels are rewritten from the new flag value, so the labels never
                // show a mix of cases.
                if(upperCaseMode){
                    letterAKey.setText("A");letterBKey.setText("B");letterCKey.setText("C");letterDKey.setText("D");letterEKey.setText("E");
                    letterFKey.setText("F");letterGKey.setText("G");letterHKey.setText("H");letterIKey.setText("I");letterJKey.setText("J");
                    letterKKey.setText("K");letterLKey.setText("L");letterMKey.setText("M");letterNKey.setText("N");letterOKey.setText("O");
                    letterPKey.setText("P");letterQKey.setText("Q");letterRKey.setText("R");letterSKey.setText("S");letterTKey.setText("T");
                    letterUKey.setText("U");letterVKey.setText("V");letterWKey.setText("W");letterXKey.setText("X");letterYKey.setText("Y");
                    letterZKey.setText("Z");
                }
                else {
                    letterAKey.setText("a");letterBKey.setText("b");letterCKey.setText("c");letterDKey.setText("d");letterEKey.setText("e");
                    letterFKey.setText("f");letterGKey.setText("g");letterHKey.setText("h");letterIKey.setText("i");letterJKey.setText("j");
                    letterKKey.setText("k");letterLKey.setText("l");letterMKey.setText("m");letterNKey.setText("n");letterOKey.setText("o");
                    letterPKey.setText("p");letterQKey.setText("q");letterRKey.setText("r");letterSKey.setText("s");letterTKey.setText("t");
                    letterUKey.setText("u");letterVKey.setText("v");letterWKey.setText("w");letterXKey.setText("x");letterYKey.setText("y");
                    letterZKey.setText("z");
                }
                // One Caps Lock press and release go out per tap, after the relabel. The letter
                // cases send identical codes in both modes, so this Caps Lock is the only event
                // that differs between them. A tap while disconnected still flips the labels, but
                // sendKey sends no Caps Lock.
                sendKey(0, 115);sendKey(1, 115);//Caps Lock
                break;
            case R.id.A:
                //a键
                sendKey(0, 29);sendKey(1, 29);
                break;
            case R.id.S:
                //s键
                sendKey(0, 47);sendKey(1, 47);
                break;
            case R.id.D:
                //d键
                sendKey(0, 32);sendKey(1, 32);
                break;
            case R.id.F:
                //f键
                sendKey(0, 34);sendKey(1, 34);
                break;
            case R.id.G:
                //g键
                sendKey(0, 35);sendKey(1, 35);
                break;
            case R.id.H:
                //h键
                sendKey(0, 36);sendKey(1, 36);
                break;
            case R.id.J:
                //j键
                sendKey(0, 38);sendKey(1, 38);
                break;
            case R.id.K:
                //k键
                sendKey(0, 39);sendKey(1, 39);
                break;
            case R.id.L:
                //l键
                sendKey(0, 40);sendKey(1, 40);
                break;
            case R.id.Menu:
                //@键At
                sendKey(0, 77);sendKey(1, 77);
                break;
            case R.id.Up:
                //方向键，上
                sendKey(0, 19);sendKey(1, 19);
                break;
            case R.id.Ok:
                //句号键Period
                sendKey(0, 56);sendKey(1, 56);
                break;
            case R.id.symbol:
                // The symbol key sends no key event. It only flips symbolMode and rewrites 11
                // labels: the ten digit keys and the underline key. The digit and underline cases
                // read the flag on each tap, so the next tap sends the code that matches the new
                // label.
                if(symbolMode){
                    symbolMode=false;
                    digit1Key.setText("1");digit2Key.setText("2");digit3Key.setText("3");digit4Key.setText("4");digit5Key.setText("5");
                    digit6Key.setText("6");digit7Key.setText("7");digit8Key.setText("8");digit9Key.setText("9");digit0Key.setText("0");
                    underscoreKey.setText("_");
                }
                else {
                    symbolMode=true;
                    digit1Key.setText(",");digit2Key.setText("/");digit3Key.setText("!");digit4Key.setText("_");digit5Key.setText("#");
                    digit6Key.setText("(");digit7Key.setText(")");digit8Key.setText("*");digit9Key.setText(":");digit0Key.setText("-");
                    underscoreKey.setText("+");
                }
                break;
            case R.id.Z:
                //z键
                sendKey(0, 54);sendKey(1, 54);
                break;
            case R.id.X:
                //x键
                sendKey(0, 52);sendKey(1, 52);
                break;
            case R.id.C:
                //c键
                sendKey(0, 31);sendKey(1, 31);
                break;
            case R.id.V:
                //v键
                sendKey(0, 50);sendKey(1, 50);
                break;
            case R.id.B:
                //b键
                sendKey(0, 30);sendKey(1, 30);
                break;
            case R.id.N:
                //n键
                sendKey(0, 42);sendKey(1, 42);
                break;
            case R.id.M:
                //m键
                sendKey(0, 41);sendKey(1, 41);
                break;
            case R.id.F5:
                sendKey(0, 62);sendKey(1, 62);// 空格Space
                break;
            case R.id.Left:
                //方向键，左
                sendKey(0, 21);sendKey(1, 21);
                break;
            case R.id.Down:
                //方向键，下
                sendKey(0, 20);sendKey(1, 20);
                break;
            case R.id.Right:
                //方向键，右
                sendKey(0, 22);sendKey(1, 22);//DPAD_RIGHT
                break;
        }
    }

    /**
     * Starts false, so digit keys send digit codes and the underline key sends shifted Minus until
     * the symbol key is tapped. Only the symbol case writes it.
     */
    private boolean symbolMode=false;
    /**
     * Starts false, so the first shift tap turns the labels to capitals and sends one Caps Lock.
     * No letter case reads it; it only drives the labels.
     */
    private boolean upperCaseMode=false;
    /**
     * The digit and underline key views are kept as fields because the symbol case relabels them
     * after construction.
     */
    private TextView digit1Key;
    private Button digit0Key;
    private Button digit2Key;
    private Button digit3Key;
    private Button digit4Key;
    private Button digit5Key;
    private Button digit6Key;
    private Button digit7Key;
    private Button digit8Key;
    private Button digit9Key;
    private Button underscoreKey;
    /**
     * The letter key views are fields so the shift case can relabel them. Keys whose label never
     * changes stay locals in the constructor.
     */
    private Button letterQKey;
    private Button letterWKey;
    private Button letterEKey;
    private Button letterRKey;
    private Button letterTKey;
    private Button letterYKey;
    private Button letterUKey;
    private Button letterIKey;
    private Button letterOKey;
    private Button letterPKey;
    private Button letterAKey;
    private Button letterSKey;
    private Button letterDKey;
    private Button letterFKey;
    private Button letterGKey;
    private Button letterHKey;
    private Button letterJKey;
    private Button letterKKey;
    private Button letterLKey;

    private Button letterZKey;
    private Button letterXKey;
    private Button letterCKey;
    private Button letterVKey;
    private Button letterBKey;
    private Button letterNKey;
    private Button letterMKey;

    /**
     * The context must be an Activity: it is cast to Activity for both ScreenUtil calls, so any
     * other Context throws ClassCastException. The steps run in order: inflate, look up views,
     * scale, register click listeners, set the content view, then attach the touch listener.
     */
    public HelpDialog(Context context) {
        super(context, R.style.CornerDialog);
        this.context = context;
        // Inflated with no parent, then handed to setContentView after every child has been set
        // up.
        View view = View.inflate(context, R.layout.dialog_help, null);
        // Both ratios are computed once and passed unchanged to every ViewScaler call below.
        float ratio1 = ScreenUtil.getWidthByDesignHeight((Activity) context);
        float ratio2 = ScreenUtil.getHeightByDesignWidth((Activity) context);

        // The margin view only has its margins scaled. It is not resized like a key and gets no
        // listener.
        View margin = view.findViewById(R.id.margin);
        // Each cast must match the view type in the layout, or a ClassCastException is thrown. An
        // id missing from the layout makes findViewById return null, which fails at the first
        // scale call.
        TextView backarrow = (TextView) view.findViewById(R.id.backarrow);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        digit1Key = (TextView) view.findViewById(R.id.One);
        digit2Key = (Button) view.findViewById(R.id.Two);
        digit3Key = (Button) view.findViewById(R.id.Three);
        digit4Key = (Button) view.findViewById(R.id.Four);
        digit5Key = (Button) view.findViewById(R.id.Five);
        digit6Key = (Button) view.findViewById(R.id.Six);
        digit7Key = (Button) view.findViewById(R.id.Seven);
        digit8Key = (Button) view.findViewById(R.id.Eight);
        digit9Key = (Button) view.findViewById(R.id.Nine);
        digit0Key = (Button) view.findViewById(R.id.Zero);
        underscoreKey = (Button) view.findViewById(R.id.underline);
        // keyView is scaled but gets no click listener. KeyPressListener changes its background
        // while the forward-delete key is touched.
        ImageView keyView = (ImageView) view.findViewById(R.id.keyPress);
        Button spaceArrowKey = (Button) view.findViewById(R.id.SpaceArrow);
        ImageView shiftKey = (ImageView) view.findViewById(R.id.shift);
        Button enterKey = (Button) view.findViewById(R.id.Enter);
        Button menuKey = (Button) view.findViewById(R.id.Menu);
        ImageButton upKey = (ImageButton) view.findViewById(R.id.Up);
        Button okKey = (Button) view.findViewById(R.id.Ok);
        ImageView symbolKey = (ImageView) view.findViewById(R.id.symbol);
        letterQKey = (Button) view.findViewById(R.id.Q);
        letterWKey = (Button) view.findViewById(R.id.W);
        letterEKey = (Button) view.findViewById(R.id.E);
        letterRKey = (Button) view.findViewById(R.id.R);
        letterTKey = (Button) view.findViewById(R.id.T);
        letterYKey = (Button) view.findViewById(R.id.Y);
        letterUKey = (Button) view.findViewById(R.id.U);
        letterIKey = (Button) view.findViewById(R.id.I);
        letterOKey = (Button) view.findViewById(R.id.O);
        letterPKey = (Button) view.findViewById(R.id.P);
        letterAKey = (Button) view.findViewById(R.id.A);
        letterSKey = (Button) view.findViewById(R.id.S);
        letterDKey = (Button) view.findViewById(R.id.D);
        letterFKey = (Button) view.findViewById(R.id.F);
        letterGKey = (Button) view.findViewById(R.id.G);
        letterHKey = (Button) view.findViewById(R.id.H);
        letterJKey = (Button) view.findViewById(R.id.J);
        letterKKey = (Button) view.findViewById(R.id.K);
        letterLKey = (Button) view.findViewById(R.id.L);
        letterZKey = (Button) view.findViewById(R.id.Z);
        letterXKey = (Button) view.findViewById(R.id.X);
        letterCKey = (Button) view.findViewById(R.id.C);
        letterVKey = (Button) view.findViewById(R.id.V);
        letterBKey = (Button) view.findViewById(R.id.B);
        letterNKey = (Button) view.findViewById(R.id.N);
        letterMKey = (Button) view.findViewById(R.id.M);
        ImageButton f5Key = (ImageButton) view.findViewById(R.id.F5);
        ImageButton leftKey = (ImageButton) view.findViewById(R.id.Left);
        ImageButton downKey = (ImageButton) view.findViewById(R.id.Down);
        ImageButton rightKey = (ImageButton) view.findViewById(R.id.Right);

        // 缩放边距
        ViewScaler.scaleMargins(margin, ratio1, ratio2);
        // 缩放各个部分
        ViewScaler.scaleLayout(backarrow, ratio1, ratio2);
        // Every key, including keyView, gets scaleLayout with the same ratio pair used for the
        // margins.
        ViewScaler.scaleLayout(close, ratio1, ratio2);
        ViewScaler.scaleLayout(digit1Key, ratio1, ratio2);
        ViewScaler.scaleLayout(digit2Key, ratio1, ratio2);
        ViewScaler.scaleLayout(digit3Key, ratio1, ratio2);
        ViewScaler.scaleLayout(digit4Key, ratio1, ratio2);
        ViewScaler.scaleLayout(digit5Key, ratio1, ratio2);
        ViewScaler.scaleLayout(digit6Key, ratio1, ratio2);
        ViewScaler.scaleLayout(digit7Key, ratio1, ratio2);
        ViewScaler.scaleLayout(digit8Key, ratio1, ratio2);
        ViewScaler.scaleLayout(digit9Key, ratio1, ratio2);
        ViewScaler.scaleLayout(digit0Key, ratio1, ratio2);
        ViewScaler.scaleLayout(underscoreKey, ratio1, ratio2);
        ViewScaler.scaleLayout(keyView, ratio1, ratio2);
        ViewScaler.scaleLayout(spaceArrowKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterQKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterWKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterEKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterRKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterTKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterYKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterUKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterIKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterOKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterPKey, ratio1, ratio2);
        ViewScaler.scaleLayout(enterKey, ratio1, ratio2);
        ViewScaler.scaleLayout(shiftKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterAKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterSKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterDKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterFKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterGKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterHKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterJKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterKKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterLKey, ratio1, ratio2);
        ViewScaler.scaleLayout(menuKey, ratio1, ratio2);
        ViewScaler.scaleLayout(upKey, ratio1, ratio2);
        ViewScaler.scaleLayout(okKey, ratio1, ratio2);
        ViewScaler.scaleLayout(symbolKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterZKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterXKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterCKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterVKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterBKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterNKey, ratio1, ratio2);
        ViewScaler.scaleLayout(letterMKey, ratio1, ratio2);
        ViewScaler.scaleLayout(f5Key, ratio1, ratio2);
        ViewScaler.scaleLayout(leftKey, ratio1, ratio2);
        ViewScaler.scaleLayout(downKey, ratio1, ratio2);
        ViewScaler.scaleLayout(rightKey, ratio1, ratio2);
        // 设置各个部分的onClick事件
        backarrow.setOnClickListener(this);
        // All keys share this one listener. keyView and margin are left without one, so taps on
        // them reach no handler.
        close.setOnClickListener(this);
        digit1Key.setOnClickListener(this);
        digit2Key.setOnClickListener(this);
        digit3Key.setOnClickListener(this);
        digit4Key.setOnClickListener(this);
        digit5Key.setOnClickListener(this);
        digit6Key.setOnClickListener(this);
        digit7Key.setOnClickListener(this);
        digit8Key.setOnClickListener(this);
        digit9Key.setOnClickListener(this);
        digit0Key.setOnClickListener(this);
        underscoreKey.setOnClickListener(this);
        spaceArrowKey.setOnClickListener(this);
        letterQKey.setOnClickListener(this);
        letterWKey.setOnClickListener(this);
        letterEKey.setOnClickListener(this);
        letterRKey.setOnClickListener(this);
        letterTKey.setOnClickListener(this);
        letterYKey.setOnClickListener(this);
        letterUKey.setOnClickListener(this);
        letterIKey.setOnClickListener(this);
        letterOKey.setOnClickListener(this);
        letterPKey.setOnClickListener(this);
        enterKey.setOnClickListener(this);
        shiftKey.setOnClickListener(this);
        letterAKey.setOnClickListener(this);
        letterSKey.setOnClickListener(this);
        letterDKey.setOnClickListener(this);
        letterFKey.setOnClickListener(this);
        letterGKey.setOnClickListener(this);
        letterHKey.setOnClickListener(this);
        letterJKey.setOnClickListener(this);
        letterKKey.setOnClickListener(this);
        letterLKey.setOnClickListener(this);
        menuKey.setOnClickListener(this);
        upKey.setOnClickListener(this);
        okKey.setOnClickListener(this);
        symbolKey.setOnClickListener(this);
        letterZKey.setOnClickListener(this);
        letterXKey.setOnClickListener(this);
        letterCKey.setOnClickListener(this);
        letterVKey.setOnClickListener(this);
        letterBKey.setOnClickListener(this);
        letterNKey.setOnClickListener(this);
        letterMKey.setOnClickListener(this);
        f5Key.setOnClickListener(this);
        leftKey.setOnClickListener(this);
        downKey.setOnClickListener(this);
        rightKey.setOnClickListener(this);

        // The content view is set only after every child has been scaled and wired.
        setContentView(view);
        // This touch listener is added after the click listener on the same view. Its onTouch
        // returns false, leaving the touch unconsumed, so the click still reaches the SpaceArrow
        // case and sends Forward_Del.
        spaceArrowKey.setOnTouchListener(new KeyPressListener(this, keyView));
    }

}
