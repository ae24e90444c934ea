/*
 * Feeds a RecyclerView with collage layout choices: one blank entry at position 0, then
 * alternating blocks of grid-style puzzle layouts and free-path collage layouts, each block tied
 * to a photo count from 2 to 9. onBindViewHolder and the click handler decode a position with the
 * same hard-coded range table, so both lists must be ordered and sized to fit it. A click stores
 * the selected position, rebinds all rows to move the highlight, fills the shared bitmaps list
 * with solid-colour placeholders and passes them to the OnLayoutSelectListener. Border settings
 * are copied into each holder when it is created.
 */
package com.telvivo.photolib.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ColorIds;
import com.telvivo.photolib.FreePath.PreviewFreePathView;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.puzzle.PuzzleHolder;
import com.telvivo.photolib.puzzle.RatioPuzzleView;

import java.util.ArrayList;
import java.util.List;

public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.LayoutHolder> {

    /**
     * Holds the three alternative row views; onBindViewHolder shows one of them per row and hides
     * the others.
     */
    public class LayoutHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        RatioPuzzleView puzzleView;
        PreviewFreePathView freePathView;

        public LayoutHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(ViewIds.thumbImage);
            puzzleView = itemView.findViewById(ViewIds.puzzleView);
            freePathView = itemView.findViewById(ViewIds.freePathView);
            // Puzzle previews always draw inner and outer borders and cannot have their lines
            // dragged, whatever the adapter flags say.
            puzzleView.setNeedDrawBorder(true);
            puzzleView.setNeedDrawOuterBorder(true);
            puzzleView.setMoveLineEnable(false);
            // borderWidth and the two path flags are read here, once per holder, so the matching
            // setters only affect holders created after they are called.
            puzzleView.setBorderWidth(borderWidth);
            freePathView.setNeedDrawPathBorder(needDrawPathBorder);
            freePathView.setNeedDrawOuterBorder(needDrawOuterBorder);
            freePathView.setBorderStrokeWidth(borderWidth);
            itemView.setOnClickListener(new View.OnClickListener() { 
                @Override
                public void onClick(View v) {
                    // NO_POSITION is returned while the row is being removed or the data change
                    // has not been laid out yet, so such clicks are ignored.
                    int currentPosition = getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // selectedPosition is set before the rebind so onBindViewHolder highlights the
                    // new row and clears the old one.
                    selectedPosition = currentPosition;
                    notifyDataSetChanged();
                    // Worked example: position 20 falls in the 18..26 free-path block, so three
                    // placeholders are made and collageLayouts index 20 - 13 = 7 is sent.
                    if (currentPosition == 0) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onBlankSelected();
                        }
                    }else if(currentPosition < 7) {
                        if (onItemClickListener != null) {
                            prepareBitmaps(2);
                            onItemClickListener.onPuzzleSelected(bitmaps,currentPosition-1);
                        }
                    } else if(currentPosition < 12) {
                        CollageLayoutModel freePath = collageLayouts.get(currentPosition - 7);
                        if (onItemClickListener != null) {
                            prepareBitmaps(2);
                            onItemClickListener.onFreePathSelected(bitmaps, freePath,currentPosition-7);
                        }
                    } else if(currentPosition < 18) {
                        if (onItemClickListener != null) {
                            prepareBitmaps(3);
                            onItemClickListener.onPuzzleSelected(bitmaps,currentPosition-12);
                        }
                    } else if(currentPosition < 27) {
                        CollageLayoutModel freePath = collageLayouts.get(currentPosition - 13);
                        if (onItemClickListener != null) {
                            prepareBitmaps(3);
                            onItemClickListener.onFreePathSelected(bitmaps, freePath,currentPosition-13);
                        }
                    } else if(currentPosition < 35) {
                        if (onItemClickListener != null) {
                            prepareBitmaps(4);
                            onItemClickListener.onPuzzleSelected(bitmaps,currentPosition-27);
                        }
                    } else if(currentPosition < 46) {
                        CollageLayoutModel freePath = collageLayouts.get(currentPosition - 21);
                        if (onItemClickListener != null) {
                            prepareBitmaps(4);
                            onItemClickListener.onFreePathSelected(bitmaps, freePath,currentPosition-21);
                        }
                    } else if(currentPosition < 63) {
                        if (onItemClickListener != null) {
                            prepareBitmaps(5);
                            onItemClickListener.onPuzzleSelected(bitmaps,currentPosition-46);
                        }
                    } else if(currentPosition < 71) {
                        CollageLayoutModel freePath = collageLayouts.get(currentPosition - 38);
                        if (onItemClickListener != null) {
                            prepareBitmaps(5);
                            onItemClickListener.onFreePathSelected(bitmaps, freePath,currentPosition-38);
                        }
                    } else if(currentPosition < 83) {
                        if (onItemClickListener != null) {
                            prepareBitmaps(6);
                            onItemClickListener.onPuzzleSelected(bitmaps,currentPosition-71);
                        }
                    } else if(currentPosition < 89) {
                        CollageLayoutModel freePath = collageLayouts.get(currentPosition - 50);
                        if (onItemClickListener != null) {
                            prepareBitmaps(6);
                            onItemClickListener.onFreePathSelected(bitmaps, freePath,currentPosition-50);
                        }
                    } else if(currentPosition < 98) {
                        if (onItemClickListener != null) {
                            prepareBitmaps(7);
                            onItemClickListener.onPuzzleSelected(bitmaps,currentPosition-89);
                        }
                    } else if(currentPosition < 110) {
                        CollageLayoutModel freePath = collageLayouts.get(currentPosition - 59);
                        if (onItemClickListener != null) {
                            prepareBitmaps(7);
                            onItemClickListener.onFreePathSelected(bitmaps, freePath,currentPosition-59);
                        }
                    } else if(currentPosition < 121) {
                        if (onItemClickListener != null) {
                            prepareBitmaps(8);
                            onItemClickListener.onPuzzleSelected(bitmaps,currentPosition-110);
                        }
                    } else if(currentPosition < 131) {
                        CollageLayoutModel freePath = collageLayouts.get(currentPosition - 70);
                        if (onItemClickListener != null) {
                            prepareBitmaps(8);
                            onItemClickListener.onFreePathSelected(bitmaps, freePath,currentPosition-70);
                        }
                    } else if(currentPosition < 139) {
                        if (onItemClickListener != null) {
                            prepareBitmaps(9);
                            onItemClickListener.onPuzzleSelected(bitmaps,currentPosition-131);
                        }
                    } else if(currentPosition < 149) {
                        CollageLayoutModel freePath = collageLayouts.get(currentPosition - 78);
                        if (onItemClickListener != null) {
                            prepareBitmaps(9);
                            onItemClickListener.onFreePathSelected(bitmaps, freePath,currentPosition-78);
                        }
                    }
                }
            });
            // Returning true consumes long presses, so they never fall through to the click
            // listener.
            itemView.setOnLongClickListener(new View.OnLongClickListener() { 
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }
    /**
     * Both lists are indexed only through the range table, so their order decides which row shows
     * which layout.
     */
    private List<PuzzleHolder> puzzleLayouts;
    private List<CollageLayoutModel> collageLayouts;
    private float borderWidth;
    private boolean needDrawFrame = false;
    private boolean needDrawPathBorder = false;
    private boolean needDrawOuterBorder = false;
    private Context context;
    /**
     * Colours resolved once in the constructor; onBindViewHolder picks one of them for every row.
     */
    private final int defaultBorderColor;
    private final int selectedBorderColor;
    /**
     * -1 matches no adapter position, so no row is highlighted until the first click.
     */
    private int selectedPosition = -1;
    private OnLayoutSelectListener onItemClickListener;
    /**
     * One list reused for every click: prepareBitmaps clears and refills it, so a listener keeping
     * the reference sees it change on the next selection.
     */
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * One colour per placeholder bitmap; with nine entries, prepareBitmaps can fill at most nine.
     */
    private String[] colors = {"f38181","fce38a","eaffd0","95e1d3","95b9f1","cbacf8","e3fe88","f195bc","feaf8b"};

    public LayoutAdapter(Context context, List<PuzzleHolder> puzzleLayouts, List<CollageLayoutModel> collageLayouts) {
        this.context = context;
        this.selectedBorderColor = this.context.getResources().getColor(ColorIds.selectedBorder);
        this.defaultBorderColor = this.context.getResources().getColor(ColorIds.defaultBorder);
        this.puzzleLayouts = puzzleLayouts;
        this.collageLayouts = collageLayouts;
    }

    /**
     * Rebuilds the placeholder list with count entries, where entry i is filled with colors[i];
     * for example count 3 yields three bitmaps using the first three colours.
     */
    private void prepareBitmaps(int count) {
        if (bitmaps != null && bitmaps.size() != 0) {
            bitmaps.clear();
        }
        for (int i = 0; i < count; i++) {
            // A 10x10 bitmap is enough because it only carries a solid colour.
            Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.parseColor("#" + colors[i]));
            bitmaps.add(i, bitmap);
        }
    }

    /**
     * Rows are recycled, so every branch sets both previews' visibility and the highlight is reset
     * on each bind.
     */
    @Override
    public void onBindViewHolder(LayoutHolder holder, int position) {
        if (selectedPosition == position) {
            holder.puzzleView.setNeedDrawWhiteBorder(true);
            holder.puzzleView.setBorderColor(selectedBorderColor);
            holder.freePathView.setNeedDrawWhiteBorder(true);
            holder.freePathView.setBorderColor(selectedBorderColor);
        } else {
            holder.puzzleView.setNeedDrawWhiteBorder(false);
            holder.puzzleView.setBorderColor(defaultBorderColor);
            holder.freePathView.setNeedDrawWhiteBorder(false);
            holder.freePathView.setBorderColor(defaultBorderColor);
        }
        // Hidden first so only position 0 shows the thumbnail.
        holder.thumbImage.setVisibility(View.GONE);
        if(position == 0) {
            holder.puzzleView.setVisibility(View.GONE);
            holder.freePathView.setVisibility(View.GONE);
            holder.thumbImage.setVisibility(View.VISIBLE);
        } else if (position < 7) {
            holder.puzzleView.setVisibility(View.VISIBLE);
            holder.freePathView.setVisibility(View.GONE);
            // Example: position 3 reads puzzleLayouts index 2; position 12 reads index 6, the
            // first entry after the two-photo block.
            PuzzleHolder puzzle = puzzleLayouts.get(position - 1);
            holder.puzzleView.setPuzzleLayout(puzzle);
        } else if(position < 12) {
            holder.puzzleView.setVisibility(View.GONE);
            holder.freePathView.setVisibility(View.VISIBLE);
            // Positions 7..11 read collageLayouts indices 0..4; later free-path blocks continue
            // that index run, for example position 18 reads index 5.
            CollageLayoutModel freePath = collageLayouts.get(position - 7);
            holder.freePathView.setCollageLayoutModel(freePath);
        } else if(position < 18) {
            holder.puzzleView.setVisibility(View.VISIBLE);
            holder.freePathView.setVisibility(View.GONE);
            PuzzleHolder puzzle = puzzleLayouts.get(position - 6);
            holder.puzzleView.setPuzzleLayout(puzzle);
        } else if(position < 27) {
            holder.puzzleView.setVisibility(View.GONE);
            holder.freePathView.setVisibility(View.VISIBLE);
            CollageLayoutModel freePath = collageLayouts.get(position - 13);
            holder.freePathView.setCollageLayoutModel(freePath);
        } else if(position < 35) {
            holder.puzzleView.setVisibility(View.VISIBLE);
            holder.freePathView.setVisibility(View.GONE);
            PuzzleHolder puzzle = puzzleLayouts.get(position - 15);
            holder.puzzleView.setPuzzleLayout(puzzle);
        } else if(position < 46) {
            holder.puzzleView.setVisibility(View.GONE);
            holder.freePathView.setVisibility(View.VISIBLE);
            CollageLayoutModel freePath = collageLayouts.get(position - 21);
            holder.freePathView.setCollageLayoutModel(freePath);
        } else if(position < 63) {
            holder.puzzleView.setVisibility(View.VISIBLE);
            holder.freePathView.setVisibility(View.GONE);
            PuzzleHolder puzzle = puzzleLayouts.get(position - 26);
            holder.puzzleView.setPuzzleLayout(puzzle);
        } else if(position < 71) {
            holder.puzzleView.setVisibility(View.GONE);
            holder.freePathView.setVisibility(View.VISIBLE);
            CollageLayoutModel freePath = collageLayouts.get(position - 38);
            holder.freePathView.setCollageLayoutModel(freePath);
        } else if(position < 83) {
            holder.puzzleView.setVisibility(View.VISIBLE);
            holder.freePathView.setVisibility(View.GONE);
            PuzzleHolder puzzle = puzzleLayouts.get(position - 34);
            holder.puzzleView.setPuzzleLayout(puzzle);
        } else if(position < 89) {
            holder.puzzleView.setVisibility(View.GONE);
            holder.freePathView.setVisibility(View.VISIBLE);
            CollageLayoutModel freePath = collageLayouts.get(position - 50);
            holder.freePathView.setCollageLayoutModel(freePath);
        } else if(position < 98) {
            holder.puzzleView.setVisibility(View.VISIBLE);
            holder.freePathView.setVisibility(View.GONE);
            PuzzleHolder puzzle = puzzleLayouts.get(position - 40);
            holder.puzzleView.setPuzzleLayout(puzzle);
        } else if(position < 110) {
            holder.puzzleView.setVisibility(View.GONE);
            holder.freePathView.setVisibility(View.VISIBLE);
            CollageLayoutModel freePath = collageLayouts.get(position - 59);
            holder.freePathView.setCollageLayoutModel(freePath);
        } else if(position < 121) {
            holder.puzzleView.setVisibility(View.VISIBLE);
            holder.freePathView.setVisibility(View.GONE);
            PuzzleHolder puzzle = puzzleLayouts.get(position - 52);
            holder.puzzleView.setPuzzleLayout(puzzle);
        } else if(position < 131) {
            holder.puzzleView.setVisibility(View.GONE);
            holder.freePathView.setVisibility(View.VISIBLE);
            CollageLayoutModel freePath = collageLayouts.get(position - 70);
            holder.freePathView.setCollageLayoutModel(freePath);
        } else if(position < 139) {
            holder.puzzleView.setVisibility(View.VISIBLE);
            holder.freePathView.setVisibility(View.GONE);
            PuzzleHolder puzzle = puzzleLayouts.get(position - 62);
            holder.puzzleView.setPuzzleLayout(puzzle);
        } else if(position < 149) {
            holder.puzzleView.setVisibility(View.GONE);
            holder.freePathView.setVisibility(View.VISIBLE);
            CollageLayoutModel freePath = collageLayouts.get(position - 78);
            holder.freePathView.setCollageLayoutModel(freePath);
        }

    }


    /**
     * Recycles every current placeholder but leaves them in the list, so they must not be drawn
     * afterwards; the next prepareBitmaps clears and replaces them.
     */
    public void recycleBitmaps() {
        if (bitmaps != null && bitmaps.size() != 0) {
            for (int i = 0; i < bitmaps.size(); i++) {
                bitmaps.get(i).recycle();
            }
        }
    }

    /**
     * Swaps both lists and rebinds all rows; selectedPosition is kept, so the same position stays
     * highlighted.
     */
    public void setLayouts(List<PuzzleHolder> puzzleLayouts,List<CollageLayoutModel> collageLayouts) {
        this.puzzleLayouts = puzzleLayouts;
        this.collageLayouts = collageLayouts;
        notifyDataSetChanged();
    }

    /**
     * Read only in the LayoutHolder constructor.
     */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setNeedDrawFrame(boolean needDrawFrame) {
        this.needDrawFrame = needDrawFrame;
    }

    /**
     * Read only in the LayoutHolder constructor, like needDrawOuterBorder.
     */
    public void setNeedDrawPathBorder(boolean needDrawPathBorder) {
        this.needDrawPathBorder = needDrawPathBorder;
    }

    public void setNeedDrawOuterBorder(boolean needDrawOuterBorder) {
        this.needDrawOuterBorder = needDrawOuterBorder;
    }

    @Override
    public int getItemCount() {
        // The blank entry adds one row; the range table covers positions up to 148, which needs 77
        // puzzle and 71 collage layouts.
        return puzzleLayouts.size() + 1 + collageLayouts.size();
    }

    @Override
    public LayoutHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same item layout, which must contain all three views looked up in
        // LayoutHolder.
        return new LayoutHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.layoutItem,parent,false));
    }

    public void setOnItemClickListener(OnLayoutSelectListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Callback for row clicks; the bitmaps argument is the adapter's shared placeholder list.
     */
    public interface OnLayoutSelectListener {
        void onBlankSelected();
        void onFreePathSelected(List<Bitmap> bitmaps, CollageLayoutModel collageLayoutModel, int position);
        void onPuzzleSelected(List<Bitmap> bitmaps, int puzzlePosition);
    }
}
