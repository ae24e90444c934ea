/*
 * Gives four arrow buttons that shift the item currently selected in PuzzleActivity by stepSize
 * pixels. A press released within one second moves one step on release, while a press held longer
 * turns each later move event into a step. Each step moves a StickerView or StickerTextView
 * through its matrix, or a VideoTextureView through translateBy, then redraws the item and the
 * activity's control button view. pressTime and lastContinuousMoveTime are shared by all four
 * buttons, and setPuzzleActivity must run before any press. Any exception during a step is
 * swallowed, so a failed step shows no change.
 */
package com.telvivo.photolib.collage.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;

import java.util.ArrayList;

public class StickerMoveFragment extends Fragment {

    /**
     * Replaced on each onCreateView. onActivityCreated and adjustHeight both read it.
     */
    private View contentView;
    /**
     * Found in onActivityCreated, where each gets its own touch listener with the same timing
     * rules.
     */
    private ImageView leftButton, upButton, downButton, rightButton;
    /**
     * Pixels per nudge. Left and up use the negative value because screen y grows downward. A held
     * button moves at most 2 px per 100 ms, about 20 px per second, because each continuous move
     * skips move events that arrive within 100 ms of the previous step.
     */
    private int stepSize = 2; // 每次移动步长
    /**
     * Time of the latest ACTION_DOWN on any arrow, in milliseconds from System.currentTimeMillis.
     * Release and move events compare against it to tell a tap from a hold.
     */
    private long pressTime;
    /**
     * Time of the last continuous step, shared by the four continuous moves.
     */
    private long lastContinuousMoveTime;

    private ArrayList<View> views;
    /**
     * Supplies the selected item and the control button view. If it was never set, each step
     * throws inside its try block and nothing moves.
     */
    private PuzzleActivity puzzleActivity;

    /**
     * Fixes the panel at 95 dp high, as onActivityCreated does. Before onCreateView has run it
     * does nothing.
     */
    public void adjustHeight() {
        if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            lp.height = DensityUtil.dp2px(95.0F);

            contentView.setLayoutParams(lp);
        }
    }

    public void setPuzzleActivity(PuzzleActivity puzzleActivity) {
        this.puzzleActivity = puzzleActivity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets the same 95 dp as adjustHeight, so the panel has its height as soon as it is set
        // up.
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        lp.height = DensityUtil.dp2px(95.0F);
        contentView.setLayoutParams(lp);

        leftButton = contentView.findViewById(ViewIds.btnMoveLeft);
        upButton = contentView.findViewById(ViewIds.btnMoveUp);
        downButton = contentView.findViewById(ViewIds.btnMoveDown);
        rightButton = contentView.findViewById(ViewIds.btnMoveRight);

        // 短按移动一步，按住超过一秒后持续移动
        leftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each new press restarts the tap timer.
                        pressTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Down at 0 ms and up at 600 ms gives 600 < 1000, so the item moves one
                        // step of 2 px. An up after a long hold adds no step, and an up at exactly
                        // 1000 ms moves nothing because neither test passes.
                        if (System.currentTimeMillis() - pressTime < 1000) {
                            moveLeft();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Each move event after the first second asks for a continuous step. A
                        // finger that produces no move events causes no motion.
                        if (System.currentTimeMillis() - pressTime > 1000) {
                            moveLeftContinuously();
                        }
                        break;
                }
                // Consuming ACTION_DOWN is what makes the view send the later MOVE and UP events
                // of the gesture to this listener.
                return true;
            }
        });

        upButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        pressTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release under 1000 ms after the press moves the item up by one step.
                        if (System.currentTimeMillis() - pressTime < 1000) {
                            moveUp();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Past 1000 ms, move events step upward, spaced by moveUpContinuously.
                        if (System.currentTimeMillis() - pressTime > 1000) {
                            moveUpContinuously();
                        }
                        break;
                }

                return true;
            }
        });
        downButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        pressTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A quick tap moves the item 2 px down, toward larger y.
                        if (System.currentTimeMillis() - pressTime < 1000) {
                            moveDown();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Past 1000 ms, move events step downward, spaced by moveDownContinuously.
                        if (System.currentTimeMillis() - pressTime > 1000) {
                            moveDownContinuously();
                        }
                        break;
                }

                return true;
            }
        });

        rightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        pressTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A quick tap moves the item 2 px to the right.
                        if (System.currentTimeMillis() - pressTime < 1000) {
                            moveRight();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Past 1000 ms, move events step rightward, spaced by
                        // moveRightContinuously.
                        if (System.currentTimeMillis() - pressTime > 1000) {
                            moveRightContinuously();
                        }
                        break;
                }

                return true;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates a new layout on every call and stores it for onActivityCreated and adjustHeight.
        contentView = inflater.inflate(ResourceIds2.fragmentStickerMove, container, false);

        return contentView;
    }

    /**
     * With the default stepSize, moves the current item 2 px to the left. postTranslate applies
     * the shift after the matrix's existing scale and rotation, so the item moves along the screen
     * axes whatever its rotation.
     */
    private void moveLeft() {
        try {
            View view = puzzleActivity.getCurrentView();
            if (view != null) {
                if (view instanceof StickerView) {
                    StickerView sticker = (StickerView) view;
                    sticker.getStickerMatrix().postTranslate(-stepSize, 0);
                    sticker.invalidate();
                } else if (view instanceof StickerTextView) {
                    StickerTextView stickerTextView = (StickerTextView) view;
                    stickerTextView.getMarkMatrix().postTranslate(-stepSize, 0);
                    stickerTextView.updateBounds();
                    stickerTextView.invalidate();
                } else if (view instanceof VideoTextureView) {
                    VideoTextureView videoView = (VideoTextureView) view;
                    videoView.translateBy(-stepSize, 0);
                    videoView.invalidate();
                }
            }

            // Redrawn even when no item is selected or the item is of another type.
            puzzleActivity.getControlButtonView().invalidate();
        } catch (Exception e) {
        }
    }

    /**
     * Mirror of moveLeft with a positive x shift: with the default stepSize, a StickerView's
     * matrix gains +2 in x.
     */
    private void moveRight() {
        try {
            View view = puzzleActivity.getCurrentView();
            if (view != null) {
                if (view instanceof StickerView) {
                    StickerView sticker = (StickerView) view;
                    sticker.getStickerMatrix().postTranslate(stepSize, 0);
                    sticker.invalidate();
                } else if (view instanceof StickerTextView) {
                    StickerTextView stickerTextView = (StickerTextView) view;
                    stickerTextView.getMarkMatrix().postTranslate(stepSize, 0);
                    stickerTextView.updateBounds();
                    stickerTextView.invalidate();
                } else if (view instanceof VideoTextureView) {
                    VideoTextureView videoView = (VideoTextureView) view;
                    videoView.translateBy(stepSize, 0);
                    videoView.invalidate();
                }
            }

            puzzleActivity.getControlButtonView().invalidate();
        } catch (Exception e) {
        }
    }

    /**
     * Shifts the item by -stepSize in y, 2 px toward the top by default. Types other than the
     * three checked are left in place.
     */
    private void moveUp() {
        try {
            View view = puzzleActivity.getCurrentView();
            if (view != null) {
                if (view instanceof StickerView) {
                    StickerView sticker = (StickerView) view;
                    sticker.getStickerMatrix().postTranslate(0, -stepSize);
                    sticker.invalidate();
                } else if (view instanceof StickerTextView) {
                    StickerTextView stickerTextView = (StickerTextView) view;
                    stickerTextView.getMarkMatrix().postTranslate(0, -stepSize);
                    stickerTextView.updateBounds();
                    stickerTextView.invalidate();
                } else if (view instanceof VideoTextureView) {
                    VideoTextureView videoView = (VideoTextureView) view;
                    videoView.translateBy(0, -stepSize);
                    videoView.invalidate();
                }
            }

            puzzleActivity.getControlButtonView().invalidate();
        } catch (Exception e) {
        }
    }

    /**
     * Shifts the item by +stepSize in y, 2 px toward the bottom by default.
     */
    private void moveDown() {
        try {
            View view = puzzleActivity.getCurrentView();
            if (view != null) {
                if (view instanceof StickerView) {
                    StickerView sticker = (StickerView) view;
                    sticker.getStickerMatrix().postTranslate(0, stepSize);
                    sticker.invalidate();
                } else if (view instanceof StickerTextView) {
                    StickerTextView stickerTextView = (StickerTextView) view;
                    stickerTextView.getMarkMatrix().postTranslate(0, stepSize);
                    stickerTextView.updateBounds();
                    stickerTextView.invalidate();
                } else if (view instanceof VideoTextureView) {
                    VideoTextureView videoView = (VideoTextureView) view;
                    videoView.translateBy(0, stepSize);
                    videoView.invalidate();
                }
            }

            puzzleActivity.getControlButtonView().invalidate();
        } catch (Exception e) {
        }
    }


    /**
     * Same shift as moveLeft, at most once per 100 ms. Called for each move event after the
     * one-second hold.
     */
    private void moveLeftContinuously() {
        try {
            // lastContinuousMoveTime starts at 0, so the first continuous step is never held back.
            // With steps at 1000 ms, a move at 1050 ms returns here (50 < 100) and one at 1110 ms
            // steps.
            if (System.currentTimeMillis() - lastContinuousMoveTime < 100) {
                return;
            }
            // The selected item is looked up again on every step, so a change of selection during
            // a hold moves the newly selected item.
            View view = puzzleActivity.getCurrentView();
            if (view != null) {
                if (view instanceof StickerView) {
                    StickerView sticker = (StickerView) view;
                    sticker.getStickerMatrix().postTranslate(-stepSize, 0);
                    sticker.invalidate();
                } else if (view instanceof StickerTextView) {
                    StickerTextView stickerTextView = (StickerTextView) view;
                    stickerTextView.getMarkMatrix().postTranslate(-stepSize, 0);
                    stickerTextView.updateBounds();
                    stickerTextView.invalidate();
                } else if (view instanceof VideoTextureView) {
                    VideoTextureView videoView = (VideoTextureView) view;
                    videoView.translateBy(-stepSize, 0);
                    videoView.invalidate();
                }
            }

            puzzleActivity.getControlButtonView().invalidate();
            // Move events that arrive within 100 ms of this step are skipped.
            lastContinuousMoveTime = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    /**
     * Continuous counterpart of moveRight, with the same 100 ms spacing.
     */
    private void moveRightContinuously() {
        try {
            // The timestamp is shared, so a step by any arrow also holds back another arrow's step
            // within the next 100 ms.
            if (System.currentTimeMillis() - lastContinuousMoveTime < 100) {
                return;
            }
            View view = puzzleActivity.getCurrentView();
            if (view != null) {
                if (view instanceof StickerView) {
                    StickerView sticker = (StickerView) view;
                    sticker.getStickerMatrix().postTranslate(stepSize, 0);
                    sticker.invalidate();
                } else if (view instanceof StickerTextView) {
                    StickerTextView stickerTextView = (StickerTextView) view;
                    stickerTextView.getMarkMatrix().postTranslate(stepSize, 0);
                    stickerTextView.updateBounds();
                    stickerTextView.invalidate();
                } else if (view instanceof VideoTextureView) {
                    VideoTextureView videoView = (VideoTextureView) view;
                    videoView.translateBy(stepSize, 0);
                    videoView.invalidate();
                }
            }

            puzzleActivity.getControlButtonView().invalidate();
            // Recorded after the step, so the next step needs 100 ms counted from here.
            lastContinuousMoveTime = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    /**
     * Continuous counterpart of moveUp, with the same 100 ms spacing.
     */
    private void moveUpContinuously() {
        try {
            // Skipped move events are dropped, not queued; a hold gives at most one step per 100
            // ms window.
            if (System.currentTimeMillis() - lastContinuousMoveTime < 100) {
                return;
            }
            View view = puzzleActivity.getCurrentView();
            if (view != null) {
                if (view instanceof StickerView) {
                    StickerView sticker = (StickerView) view;
                    sticker.getStickerMatrix().postTranslate(0, -stepSize);
                    sticker.invalidate();
                } else if (view instanceof StickerTextView) {
                    StickerTextView stickerTextView = (StickerTextView) view;
                    stickerTextView.getMarkMatrix().postTranslate(0, -stepSize);
                    stickerTextView.updateBounds();
                    stickerTextView.invalidate();
                } else if (view instanceof VideoTextureView) {
                    VideoTextureView videoView = (VideoTextureView) view;
                    videoView.translateBy(0, -stepSize);
                    videoView.invalidate();
                }
            }

            puzzleActivity.getControlButtonView().invalidate();
            // Stored only when no exception was thrown, because the store is the last statement in
            // the try block.
            lastContinuousMoveTime = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    /**
     * Continuous counterpart of moveDown, with the same 100 ms spacing.
     */
    private void moveDownContinuously() {
        try {
            // Same gate as the other continuous moves, reading the same shared timestamp.
            if (System.currentTimeMillis() - lastContinuousMoveTime < 100) {
                return;
            }
            View view = puzzleActivity.getCurrentView();
            if (view != null) {
                if (view instanceof StickerView) {
                    StickerView sticker = (StickerView) view;
                    sticker.getStickerMatrix().postTranslate(0, stepSize);
                    sticker.invalidate();
                } else if (view instanceof StickerTextView) {
                    StickerTextView stickerTextView = (StickerTextView) view;
                    stickerTextView.getMarkMatrix().postTranslate(0, stepSize);
                    stickerTextView.updateBounds();
                    stickerTextView.invalidate();
                } else if (view instanceof VideoTextureView) {
                    VideoTextureView videoView = (VideoTextureView) view;
                    videoView.translateBy(0, stepSize);
                    videoView.invalidate();
                }
            }

            puzzleActivity.getControlButtonView().invalidate();
            // Written even when no item was selected, so an idle step also restarts the 100 ms
            // window.
            lastContinuousMoveTime = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setViews(ArrayList<View> views) {
        this.views = views;
    }
}
