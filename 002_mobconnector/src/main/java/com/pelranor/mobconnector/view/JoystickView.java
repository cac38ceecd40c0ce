/*
 * Draws an on-screen joystick: init sizes this view from the pixel size of a background image in
 * the app's files directory. It places the view around the control's scaled centre and adds a
 * separate ball ImageView to rootView at that same centre. The move methods place the ball under a
 * touch point only while the point lies inside the background's rectangle. resetBall puts the ball
 * back at the centre. init must run first, because it creates ballView and ballParams, which every
 * other method uses.
 */
package com.pelranor.mobconnector.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.DrawableContainer;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelranor.mobconnector.bean.ControlItem;
import com.pelranor.mobconnector.bean.DeviceInfo2;

import java.io.File;

public final class JoystickView extends RelativeLayout {

        /**
         * Last touch point passed to either move method, stored even when the touch falls outside
         * the area.
         */
        private float touchX;
        private float touchY;

        /**
         * Rectangle of the background in the same coordinates as the margins. Touches outside it
         * leave the ball where it was.
         */
        private float areaLeft;
        private float areaTop;
        private float areaRight;
        private float areaBottom;

        RelativeLayout.LayoutParams ballParams;
        private int ballWidth;
        private int ballHeight;
        private ImageView ballView;

        /**
         * Joystick centre after scaling, and the point that resetBall returns to.
         */
        private int ballCenterX;
        private int ballCenterY;
        private int areaWidth;
        private int areaHeight;
		private int sourceWidth;
		private int sourceHeight;

        public JoystickView(Context context) {
                super(context);
        }

        /**
         * wsc and hsc are divided by 1920 and 1080 to scale the control's position. Sizes use wsc
         * divided by 1300 instead. Example: wsc 1280 and a control at x 960 give a centre x of 960
         * * 1280 / 1920 = 640, and a size factor of about 0.985.
         */
        @SuppressLint("NewApi")
		public void init(Context context, RelativeLayout rootView,
                        float wsc, float hsc, ControlItem btnInfo,DeviceInfo2 info) {
        	
        	sourceWidth = info.getScreenWidth();
        	sourceHeight = info.getScreenHeight();
            float wsc2 = wsc * 1.0f / 1300f;
        	wsc /= 1920f;
        	hsc /= 1080f;
            //加载背景图
                BitmapFactory.Options optAreaBg = new BitmapFactory.Options();
                // inJustDecodeBounds makes decodeFile read only the image size into outWidth and
                // outHeight, without loading the pixels.
                optAreaBg.inJustDecodeBounds = true;
                //加载中心点小球图
                BitmapFactory.Options optBall = new BitmapFactory.Options();
                optBall.inJustDecodeBounds = true;
                File f = new File(context.getFilesDir(),"yaogan.png");
                File f2 = new File(context.getFilesDir(),"ball.png");
                String fname = f.getAbsolutePath();
				BitmapFactory.decodeFile(fname, optAreaBg);
                String fname2 = f2.getAbsolutePath();
				BitmapFactory.decodeFile(fname2, optBall);

                areaWidth = optAreaBg.outWidth;
                areaHeight = optAreaBg.outHeight;
                // The aspect ratio is taken before scaling, so the height can be derived from the
                // scaled width and keep the image's shape.
                float rate = areaHeight * 1f /areaWidth;

                ballCenterX = (int) (btnInfo.getX() * wsc); //摇杆中心 
                ballCenterY = (int) (btnInfo.getY() * hsc); //摇杆中心

                areaWidth = (int)(areaWidth * wsc2);
                // Example: a 200 by 100 background with a factor of 0.985 gives width (int) 197
                // and height (int)(197 * 0.5) = 98.
                areaHeight = (int)(areaWidth * rate);
                
                ballWidth =  optBall.outWidth;
                ballHeight = optBall.outHeight;

                float rate2 = ballHeight * 1f / ballWidth;

                
                ballWidth = (int)(ballWidth * wsc2);
                ballHeight = (int)(rate2 * ballWidth);
                
                this.setBackgroundDrawable(DrawableContainer
                                .createFromPath(fname));
                LayoutParams param = new LayoutParams(
                                areaWidth, areaHeight);
                param.addRule(ALIGN_PARENT_LEFT);
                param.addRule(ALIGN_PARENT_TOP);
                // Margins of half the size on each side centre the area on the joystick centre.
                // Both parent-left and parent-top rules make the margins count from the parent's
                // top-left corner.
                param.leftMargin = (int) (ballCenterX - areaWidth / 2f);
                param.topMargin = (int) (ballCenterY - areaHeight / 2f);
                this.setLayoutParams(param);
                
                ballView = new ImageView(context);
                ballView.setImageDrawable(DrawableContainer.createFromPath(fname2));
                ballParams = new LayoutParams(ballWidth, ballHeight);
                ballParams.addRule(ALIGN_PARENT_LEFT);
                ballParams.addRule(ALIGN_PARENT_TOP);
                ballParams.leftMargin = (int) (ballCenterX - ballWidth / 2f);
                ballParams.topMargin = (int) (ballCenterY - ballHeight / 2f);

                ballView.setLayoutParams(ballParams);
                // The ball is added to rootView, not to this view, so its margins use the same
                // coordinates as this view's margins and the area rectangle.
                rootView.addView(ballView);

                // Matches the margins set above, so the touch test and the drawn background cover
                // the same rectangle.
                areaLeft = ballCenterX - areaWidth / 2f;
                areaTop = ballCenterY - areaHeight / 2f;
                areaRight = ballCenterX + areaWidth / 2f;
                areaBottom = ballCenterY + areaHeight / 2f;
        }

        public void moveBall(MotionEvent event) {
                // Uses the pointer that caused this event, so a second finger's down or up event
                // moves the ball to that finger.
                int index = MotionEventCompat.getActionIndex(event);
                float eventX = event.getX(index);
                float eventY = event.getY(index);

                touchX = eventX;
                touchY = eventY;
                
                // Edges count as inside: a touch exactly on areaRight still moves the ball.
                if (!((eventX > areaRight) || (eventX < areaLeft)
                                || (eventY > areaBottom) || (eventY < areaTop))) {
                        // Centres the ball on the touch point, so near an edge the ball can reach
                        // half its size past the background.
                        ballParams.leftMargin = (int) (eventX - ballWidth / 2f);
                        ballParams.topMargin = (int) (eventY - ballHeight / 2f);
                        ballView.setLayoutParams(ballParams);
                                                
                } 
        }

        /**
         * Same as moveBall, but the caller chooses the pointer. This suits move events, which
         * carry every active pointer.
         */
        public void moveBallByPointer(MotionEvent event, int pointerIndex) {
        	float eventX = event.getX(pointerIndex);
            float eventY = event.getY(pointerIndex);
            this.touchX = eventX;
            this.touchY = eventY;
             if (!((eventX > areaRight) || (eventX < areaLeft)
                            || (eventY > areaBottom) || (eventY < areaTop))) {
                    ballParams.leftMargin = (int) (eventX - ballWidth / 2f);
                    ballParams.topMargin = (int) (eventY - ballHeight / 2f);
                    ballView.setLayoutParams(ballParams);                
            }
        }
        
        /**
         * Puts the ball back at the centre that init computed.
         */
        public void resetBall() {
                ballParams.leftMargin = (int) (ballCenterX - ballWidth / 2f);
                ballParams.topMargin = (int) (ballCenterY - ballHeight / 2f);
                ballView.setLayoutParams(ballParams); 
        }

        public ImageView getBallView(){
        	return this.ballView;
        }
}
