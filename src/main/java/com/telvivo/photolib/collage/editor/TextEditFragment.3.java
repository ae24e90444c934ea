package com.telvivo.photolib.collage.editor;

import static com.example.fontlibs.BubbleAdapter.dimensions;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.collage.adapter.BackgroundAdapter;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.collage.adapter.FontAdapter;

/**
 * Fragment that keeps the bubble insets and the background colour index chosen from a preset
 * table, and listens for background, font, colour, click and seek bar events.
 */
public class TextEditFragment extends BasePuzzleFragment implements
        BackgroundAdapter.OnBackgroundSelectListener, FontAdapter.OnFontSelectListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerFragment.ColorCallback,
        ColorListAdapter.OnColorPickedListener {
    private RecyclerView recyclerView;
    /**
     * All four values start at 0 and stay there until a preset is loaded. A preset number that no
     * group matches leaves them at whatever they last held, so they can carry over from an earlier
     * preset.
     */
    private int bubbleInsetLeft = 0, bubbleInsetTop = 0, bubbleInsetRight = 0, backgroundColorIndex = 0;
    /**
     * Kept alongside the list view; the shown code only declares it.
     */
    private ImageView absorbToolFragment;

    // Each preset x takes four consecutive entries of the shared table, starting at (x - 1) * 4.
    private void loadPresetGroup1(int x) {
        // Every block reads its four entries in the same order: left inset, top inset, right
        // inset, then background colour index. A table entry moved or inserted out of step shifts
        // every later preset by one field.
        if (x == 1) {
            bubbleInsetLeft = dimensions[0];
            bubbleInsetTop = dimensions[1];
            bubbleInsetRight = dimensions[2];
            backgroundColorIndex = dimensions[3];
        } else if (x == 2) {
            bubbleInsetLeft = dimensions[4];
            bubbleInsetTop = dimensions[5];
            bubbleInsetRight = dimensions[6];
            backgroundColorIndex = dimensions[7];
        } else if (x == 3) {
            bubbleInsetLeft = dimensions[8];
            bubbleInsetTop = dimensions[9];
            bubbleInsetRight = dimensions[10];
            backgroundColorIndex = dimensions[11];
        } else if (x == 4) {
            bubbleInsetLeft = dimensions[12];
            bubbleInsetTop = dimensions[13];
            bubbleInsetRight = dimensions[14];
            backgroundColorIndex = dimensions[15];
        } else if (x == 5) {
            bubbleInsetLeft = dimensions[16];
            bubbleInsetTop = dimensions[17];
            bubbleInsetRight = dimensions[18];
            backgroundColorIndex = dimensions[19];
        } else if (x == 6) {
            bubbleInsetLeft = dimensions[20];
            bubbleInsetTop = dimensions[21];
            bubbleInsetRight = dimensions[22];
            backgroundColorIndex = dimensions[23];
        } else if (x == 7) {
            bubbleInsetLeft = dimensions[24];
            bubbleInsetTop = dimensions[25];
            bubbleInsetRight = dimensions[26];
            backgroundColorIndex = dimensions[27];
        } else if (x == 8) {
            bubbleInsetLeft = dimensions[28];
            bubbleInsetTop = dimensions[29];
            bubbleInsetRight = dimensions[30];
            backgroundColorIndex = dimensions[31];
        } else if (x == 9) {
            bubbleInsetLeft = dimensions[32];
            bubbleInsetTop = dimensions[33];
            bubbleInsetRight = dimensions[34];
            backgroundColorIndex = dimensions[35];
        } else if (x == 10) {
            bubbleInsetLeft = dimensions[36];
            bubbleInsetTop = dimensions[37];
            bubbleInsetRight = dimensions[38];
            backgroundColorIndex = dimensions[39];
        } else if (x == 11) {
            bubbleInsetLeft = dimensions[40];
            bubbleInsetTop = dimensions[41];
            bubbleInsetRight = dimensions[42];
            backgroundColorIndex = dimensions[43];
        } else if (x == 12) {
            bubbleInsetLeft = dimensions[44];
            bubbleInsetTop = dimensions[45];
            bubbleInsetRight = dimensions[46];
            backgroundColorIndex = dimensions[47];
        } else if (x == 13) {
            bubbleInsetLeft = dimensions[48];
            bubbleInsetTop = dimensions[49];
            bubbleInsetRight = dimensions[50];
            backgroundColorIndex = dimensions[51];
        } else if (x == 14) {
            bubbleInsetLeft = dimensions[52];
            bubbleInsetTop = dimensions[53];
            bubbleInsetRight = dimensions[54];
            backgroundColorIndex = dimensions[55];
        } else if (x == 15) {
            bubbleInsetLeft = dimensions[56];
            bubbleInsetTop = dimensions[57];
            bubbleInsetRight = dimensions[58];
            backgroundColorIndex = dimensions[59];
        } else if (x == 16) {
            bubbleInsetLeft = dimensions[60];
            bubbleInsetTop = dimensions[61];
            bubbleInsetRight = dimensions[62];
            backgroundColorIndex = dimensions[63];
        } else if (x == 17) {
            bubbleInsetLeft = dimensions[64];
            bubbleInsetTop = dimensions[65];
            bubbleInsetRight = dimensions[66];
            backgroundColorIndex = dimensions[67];
        } else if (x == 18) {
            bubbleInsetLeft = dimensions[68];
            bubbleInsetTop = dimensions[69];
            bubbleInsetRight = dimensions[70];
            backgroundColorIndex = dimensions[71];
        } else if (x == 19) {
            bubbleInsetLeft = dimensions[72];
            bubbleInsetTop = dimensions[73];
            bubbleInsetRight = dimensions[74];
            backgroundColorIndex = dimensions[75];
        } else if (x == 20) {
            bubbleInsetLeft = dimensions[76];
            bubbleInsetTop = dimensions[77];
            bubbleInsetRight = dimensions[78];
            backgroundColorIndex = dimensions[79];
        } else if (x == 21) {
            bubbleInsetLeft = dimensions[80];
            bubbleInsetTop = dimensions[81];
            bubbleInsetRight = dimensions[82];
            backgroundColorIndex = dimensions[83];
        } else if (x == 22) {
            bubbleInsetLeft = dimensions[84];
            bubbleInsetTop = dimensions[85];
            bubbleInsetRight = dimensions[86];
            backgroundColorIndex = dimensions[87];
        } else if (x == 23) {
            bubbleInsetLeft = dimensions[88];
            bubbleInsetTop = dimensions[89];
            bubbleInsetRight = dimensions[90];
            backgroundColorIndex = dimensions[91];
        } else if (x == 24) {
            bubbleInsetLeft = dimensions[92];
            bubbleInsetTop = dimensions[93];
            bubbleInsetRight = dimensions[94];
            backgroundColorIndex = dimensions[95];
        } else if (x == 25) {
            bubbleInsetLeft = dimensions[96];
            bubbleInsetTop = dimensions[97];
            bubbleInsetRight = dimensions[98];
            backgroundColorIndex = dimensions[99];
        }
    }

    /**
     * Handles presets 26 to 50 with the same four-entry layout, covering entries 100 to 199. Any x
     * outside that range is a no-op here, even if it is a valid preset for another group.
     */
    private void loadPresetGroup2(int x) {
        if (x == 26) {
            bubbleInsetLeft = dimensions[100];
            bubbleInsetTop = dimensions[101];
            bubbleInsetRight = dimensions[102];
            backgroundColorIndex = dimensions[103];
        } else if (x == 27) {
            bubbleInsetLeft = dimensions[104];
            bubbleInsetTop = dimensions[105];
            bubbleInsetRight = dimensions[106];
            backgroundColorIndex = dimensions[107];
        } else if (x == 28) {
            bubbleInsetLeft = dimensions[108];
            bubbleInsetTop = dimensions[109];
            bubbleInsetRight = dimensions[110];
            backgroundColorIndex = dimensions[111];
        } else if (x == 29) {
            bubbleInsetLeft = dimensions[112];
            bubbleInsetTop = dimensions[113];
            bubbleInsetRight = dimensions[114];
            backgroundColorIndex = dimensions[115];
        } else if (x == 30) {
            bubbleInsetLeft = dimensions[116];
            bubbleInsetTop = dimensions[117];
            bubbleInsetRight = dimensions[118];
            backgroundColorIndex = dimensions[119];
        } else if (x == 31) {
            bubbleInsetLeft = dimensions[120];
            bubbleInsetTop = dimensions[121];
            bubbleInsetRight = dimensions[122];
            backgroundColorIndex = dimensions[123];
        } else if (x == 32) {
            bubbleInsetLeft = dimensions[124];
            bubbleInsetTop = dimensions[125];
            bubbleInsetRight = dimensions[126];
            backgroundColorIndex = dimensions[127];
        } else if (x == 33) {
            bubbleInsetLeft = dimensions[128];
            bubbleInsetTop = dimensions[129];
            bubbleInsetRight = dimensions[130];
            backgroundColorIndex = dimensions[131];
        } else if (x == 34) {
            bubbleInsetLeft = dimensions[132];
            bubbleInsetTop = dimensions[133];
            bubbleInsetRight = dimensions[134];
            backgroundColorIndex = dimensions[135];
        } else if (x == 35) {
            bubbleInsetLeft = dimensions[136];
            bubbleInsetTop = dimensions[137];
            bubbleInsetRight = dimensions[138];
            backgroundColorIndex = dimensions[139];
        } else if (x == 36) {
            bubbleInsetLeft = dimensions[140];
            bubbleInsetTop = dimensions[141];
            bubbleInsetRight = dimensions[142];
            backgroundColorIndex = dimensions[143];
        } else if (x == 37) {
            bubbleInsetLeft = dimensions[144];
            bubbleInsetTop = dimensions[145];
            bubbleInsetRight = dimensions[146];
            backgroundColorIndex = dimensions[147];
        } else if (x == 38) {
            bubbleInsetLeft = dimensions[148];
            bubbleInsetTop = dimensions[149];
            bubbleInsetRight = dimensions[150];
            backgroundColorIndex = dimensions[151];
        } else if (x == 39) {
            bubbleInsetLeft = dimensions[152];
            bubbleInsetTop = dimensions[153];
            bubbleInsetRight = dimensions[154];
            backgroundColorIndex = dimensions[155];
        } else if (x == 40) {
            bubbleInsetLeft = dimensions[156];
            bubbleInsetTop = dimensions[157];
            bubbleInsetRight = dimensions[158];
            backgroundColorIndex = dimensions[159];
        } else if (x == 41) {
            bubbleInsetLeft = dimensions[160];
            bubbleInsetTop = dimensions[161];
            bubbleInsetRight = dimensions[162];
            backgroundColorIndex = dimensions[163];
        } else if (x == 42) {
            bubbleInsetLeft = dimensions[164];
            bubbleInsetTop = dimensions[165];
            bubbleInsetRight = dimensions[166];
            backgroundColorIndex = dimensions[167];
        } else if (x == 43) {
            bubbleInsetLeft = dimensions[168];
            bubbleInsetTop = dimensions[169];
            bubbleInsetRight = dimensions[170];
            backgroundColorIndex = dimensions[171];
        } else if (x == 44) {
            bubbleInsetLeft = dimensions[172];
            bubbleInsetTop = dimensions[173];
            bubbleInsetRight = dimensions[174];
            backgroundColorIndex = dimensions[175];
        } else if (x == 45) {
            bubbleInsetLeft = dimensions[176];
            bubbleInsetTop = dimensions[177];
            bubbleInsetRight = dimensions[178];
            backgroundColorIndex = dimensions[179];
        } else if (x == 46) {
            bubbleInsetLeft = dimensions[180];
            bubbleInsetTop = dimensions[181];
            bubbleInsetRight = dimensions[182];
            backgroundColorIndex = dimensions[183];
        } else if (x == 47) {
            bubbleInsetLeft = dimensions[184];
            bubbleInsetTop = dimensions[185];
            bubbleInsetRight = dimensions[186];
            backgroundColorIndex = dimensions[187];
        } else if (x == 48) {
            bubbleInsetLeft = dimensions[188];
            bubbleInsetTop = dimensions[189];
            bubbleInsetRight = dimensions[190];
            backgroundColorIndex = dimensions[191];
        } else if (x == 49) {
            bubbleInsetLeft = dimensions[192];
            bubbleInsetTop = dimensions[193];
            bubbleInsetRight = dimensions[194];
            backgroundColorIndex = dimensions[195];
        } else if (x == 50) {
            bubbleInsetLeft = dimensions[196];
            bubbleInsetTop = dimensions[197];
            bubbleInsetRight = dimensions[198];
            backgroundColorIndex = dimensions[199];
        }
    }

    /**
     * Handles presets 51 to 75, covering entries 200 to 299. Any other x leaves the fields
     * unchanged.
     */
    private void loadPresetGroup3(int x) {
        if (x == 51) {
            bubbleInsetLeft = dimensions[200];
            bubbleInsetTop = dimensions[201];
            bubbleInsetRight = dimensions[202];
            backgroundColorIndex = dimensions[203];
        } else if (x == 52) {
            bubbleInsetLeft = dimensions[204];
            bubbleInsetTop = dimensions[205];
            bubbleInsetRight = dimensions[206];
            backgroundColorIndex = dimensions[207];
        } else if (x == 53) {
            bubbleInsetLeft = dimensions[208];
            bubbleInsetTop = dimensions[209];
            bubbleInsetRight = dimensions[210];
            backgroundColorIndex = dimensions[211];
        } else if (x == 54) {
            bubbleInsetLeft = dimensions[212];
            bubbleInsetTop = dimensions[213];
            bubbleInsetRight = dimensions[214];
            backgroundColorIndex = dimensions[215];
        } else if (x == 55) {
            bubbleInsetLeft = dimensions[216];
            bubbleInsetTop = dimensions[217];
            bubbleInsetRight = dimensions[218];
            backgroundColorIndex = dimensions[219];
        } else if (x == 56) {
            bubbleInsetLeft = dimensions[220];
            bubbleInsetTop = dimensions[221];
            bubbleInsetRight = dimensions[222];
            backgroundColorIndex = dimensions[223];
        } else if (x == 57) {
            bubbleInsetLeft = dimensions[224];
            bubbleInsetTop = dimensions[225];
            bubbleInsetRight = dimensions[226];
            backgroundColorIndex = dimensions[227];
        } else if (x == 58) {
            bubbleInsetLeft = dimensions[228];
            bubbleInsetTop = dimensions[229];
            bubbleInsetRight = dimensions[230];
            backgroundColorIndex = dimensions[231];
        } else if (x == 59) {
            bubbleInsetLeft = dimensions[232];
            bubbleInsetTop = dimensions[233];
            bubbleInsetRight = dimensions[234];
            backgroundColorIndex = dimensions[235];
        } else if (x == 60) {
            bubbleInsetLeft = dimensions[236];
            bubbleInsetTop = dimensions[237];
            bubbleInsetRight = dimensions[238];
            backgroundColorIndex = dimensions[239];
        } else if (x == 61) {
            bubbleInsetLeft = dimensions[240];
            bubbleInsetTop = dimensions[241];
            bubbleInsetRight = dimensions[242];
            backgroundColorIndex = dimensions[243];
        } else if (x == 62) {
            bubbleInsetLeft = dimensions[244];
            bubbleInsetTop = dimensions[245];
            bubbleInsetRight = dimensions[246];
            backgroundColorIndex = dimensions[247];
        } else if (x == 63) {
            bubbleInsetLeft = dimensions[248];
            bubbleInsetTop = dimensions[249];
            bubbleInsetRight = dimensions[250];
            backgroundColorIndex = dimensions[251];
        } else if (x == 64) {
            bubbleInsetLeft = dimensions[252];
            bubbleInsetTop = dimensions[253];
            bubbleInsetRight = dimensions[254];
            backgroundColorIndex = dimensions[255];
        } else if (x == 65) {
            bubbleInsetLeft = dimensions[256];
            bubbleInsetTop = dimensions[257];
            bubbleInsetRight = dimensions[258];
            backgroundColorIndex = dimensions[259];
        } else if (x == 66) {
            bubbleInsetLeft = dimensions[260];
            bubbleInsetTop = dimensions[261];
            bubbleInsetRight = dimensions[262];
            backgroundColorIndex = dimensions[263];
        } else if (x == 67) {
            bubbleInsetLeft = dimensions[264];
            bubbleInsetTop = dimensions[265];
            bubbleInsetRight = dimensions[266];
            backgroundColorIndex = dimensions[267];
        } else if (x == 68) {
            bubbleInsetLeft = dimensions[268];
            bubbleInsetTop = dimensions[269];
            bubbleInsetRight = dimensions[270];
            backgroundColorIndex = dimensions[271];
        } else if (x == 69) {
            bubbleInsetLeft = dimensions[272];
            bubbleInsetTop = dimensions[273];
            bubbleInsetRight = dimensions[274];
            backgroundColorIndex = dimensions[275];
        } else if (x == 70) {
            bubbleInsetLeft = dimensions[276];
            bubbleInsetTop = dimensions[277];
            bubbleInsetRight = dimensions[278];
            backgroundColorIndex = dimensions[279];
        } else if (x == 71) {
            bubbleInsetLeft = dimensions[280];
            bubbleInsetTop = dimensions[281];
            bubbleInsetRight = dimensions[282];
            backgroundColorIndex = dimensions[283];
        } else if (x == 72) {
            bubbleInsetLeft = dimensions[284];
            bubbleInsetTop = dimensions[285];
            bubbleInsetRight = dimensions[286];
            backgroundColorIndex = dimensions[287];
        } else if (x == 73) {
            bubbleInsetLeft = dimensions[288];
            bubbleInsetTop = dimensions[289];
            bubbleInsetRight = dimensions[290];
            backgroundColorIndex = dimensions[291];
        } else if (x == 74) {
            bubbleInsetLeft = dimensions[292];
            bubbleInsetTop = dimensions[293];
            bubbleInsetRight = dimensions[294];
            backgroundColorIndex = dimensions[295];
        } else if (x == 75) {
            bubbleInsetLeft = dimensions[296];
            bubbleInsetTop = dimensions[297];
            bubbleInsetRight = dimensions[298];
            backgroundColorIndex = dimensions[299];
        }
    }

    /**
     * Handles presets 76 to 100, covering entries 300 to 399. Any other x leaves the fields
     * unchanged.
     */
    private void loadPresetGroup4(int x) {
        if (x == 76) {
            bubbleInsetLeft = dimensions[300];
            bubbleInsetTop = dimensions[301];
            bubbleInsetRight = dimensions[302];
            backgroundColorIndex = dimensions[303];
        } else if (x == 77) {
            bubbleInsetLeft = dimensions[304];
            bubbleInsetTop = dimensions[305];
            bubbleInsetRight = dimensions[306];
            backgroundColorIndex = dimensions[307];
        } else if (x == 78) {
            bubbleInsetLeft = dimensions[308];
            bubbleInsetTop = dimensions[309];
            bubbleInsetRight = dimensions[310];
            backgroundColorIndex = dimensions[311];
        } else if (x == 79) {
            bubbleInsetLeft = dimensions[312];
            bubbleInsetTop = dimensions[313];
            bubbleInsetRight = dimensions[314];
            backgroundColorIndex = dimensions[315];
        } else if (x == 80) {
            bubbleInsetLeft = dimensions[316];
            bubbleInsetTop = dimensions[317];
            bubbleInsetRight = dimensions[318];
            backgroundColorIndex = dimensions[319];
        } else if (x == 81) {
            bubbleInsetLeft = dimensions[320];
            bubbleInsetTop = dimensions[321];
            bubbleInsetRight = dimensions[322];
            backgroundColorIndex = dimensions[323];
        } else if (x == 82) {
            bubbleInsetLeft = dimensions[324];
            bubbleInsetTop = dimensions[325];
            bubbleInsetRight = dimensions[326];
            backgroundColorIndex = dimensions[327];
        } else if (x == 83) {
            bubbleInsetLeft = dimensions[328];
            bubbleInsetTop = dimensions[329];
            bubbleInsetRight = dimensions[330];
            backgroundColorIndex = dimensions[331];
        } else if (x == 84) {
            bubbleInsetLeft = dimensions[332];
            bubbleInsetTop = dimensions[333];
            bubbleInsetRight = dimensions[334];
            backgroundColorIndex = dimensions[335];
        } else if (x == 85) {
            bubbleInsetLeft = dimensions[336];
            bubbleInsetTop = dimensions[337];
            bubbleInsetRight = dimensions[338];
            backgroundColorIndex = dimensions[339];
        } else if (x == 86) {
            bubbleInsetLeft = dimensions[340];
            bubbleInsetTop = dimensions[341];
            bubbleInsetRight = dimensions[342];
            backgroundColorIndex = dimensions[343];
        } else if (x == 87) {
            bubbleInsetLeft = dimensions[344];
            bubbleInsetTop = dimensions[345];
            bubbleInsetRight = dimensions[346];
            backgroundColorIndex = dimensions[347];
        } else if (x == 88) {
            bubbleInsetLeft = dimensions[348];
            bubbleInsetTop = dimensions[349];
            bubbleInsetRight = dimensions[350];
            backgroundColorIndex = dimensions[351];
        } else if (x == 89) {
            bubbleInsetLeft = dimensions[352];
            bubbleInsetTop = dimensions[353];
            bubbleInsetRight = dimensions[354];
            backgroundColorIndex = dimensions[355];
        } else if (x == 90) {
            bubbleInsetLeft = dimensions[356];
            bubbleInsetTop = dimensions[357];
            bubbleInsetRight = dimensions[358];
            backgroundColorIndex = dimensions[359];
        } else if (x == 91) {
            bubbleInsetLeft = dimensions[360];
            bubbleInsetTop = dimensions[361];
            bubbleInsetRight = dimensions[362];
            backgroundColorIndex = dimensions[363];
        } else if (x == 92) {
            bubbleInsetLeft = dimensions[364];
            bubbleInsetTop = dimensions[365];
            bubbleInsetRight = dimensions[366];
            backgroundColorIndex = dimensions[367];
        } else if (x == 93) {
            bubbleInsetLeft = dimensions[368];
            bubbleInsetTop = dimensions[369];
            bubbleInsetRight = dimensions[370];
            backgroundColorIndex = dimensions[371];
        } else if (x == 94) {
            bubbleInsetLeft = dimensions[372];
            bubbleInsetTop = dimensions[373];
            bubbleInsetRight = dimensions[374];
            backgroundColorIndex = dimensions[375];
        } else if (x == 95) {
            bubbleInsetLeft = dimensions[376];
            bubbleInsetTop = dimensions[377];
            bubbleInsetRight = dimensions[378];
            backgroundColorIndex = dimensions[379];
        } else if (x == 96) {
            bubbleInsetLeft = dimensions[380];
            bubbleInsetTop = dimensions[381];
            bubbleInsetRight = dimensions[382];
            backgroundColorIndex = dimensions[383];
        } else if (x == 97) {
            bubbleInsetLeft = dimensions[384];
            bubbleInsetTop = dimensions[385];
            bubbleInsetRight = dimensions[386];
            backgroundColorIndex = dimensions[387];
        } else if (x == 98) {
            bubbleInsetLeft = dimensions[388];
            bubbleInsetTop = dimensions[389];
            bubbleInsetRight = dimensions[390];
            backgroundColorIndex = dimensions[391];
        } else if (x == 99) {
            bubbleInsetLeft = dimensions[392];
            bubbleInsetTop = dimensions[393];
            bubbleInsetRight = dimensions[394];
            backgroundColorIndex = dimensions[395];
        } else if (x == 100) {
            bubbleInsetLeft = dimensions[396];
            bubbleInsetTop = dimensions[397];
            bubbleInsetRight = dimensions[398];
            backgroundColorIndex = dimensions[399];
        }
    }

    /**
     * Handles only presets 101 and 102, covering entries 400 to 407. Its highest read is entry
     * 407, so the shared table must hold at least 408 ints. A shorter table throws
     * ArrayIndexOutOfBoundsException when preset 102 is loaded; preset 101 fails the same way if
     * it is shorter than 404. Any other x does nothing here.
     */
    private void loadPresetGroup5(int x) {
        if (x == 101) {
            bubbleInsetLeft = dimensions[400];
            bubbleInsetTop = dimensions[401];
            bubbleInsetRight = dimensions[402];
            backgroundColorIndex = dimensions[403];
        } else if (x == 102) {
            bubbleInsetLeft = dimensions[404];
            bubbleInsetTop = dimensions[405];
            bubbleInsetRight = dimensions[406];
            backgroundColorIndex = dimensions[407];
        }
    }

}
