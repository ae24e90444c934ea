/*
 * Holds only constants: int arrays of attribute ids, and int positions that can index such arrays.
 * No code here reads or combines them. Every non-empty array lists its ids in strictly ascending
 * order with no repeats, so each id has exactly one position, and inserting an id moves every
 * later entry up by one. The index constants form runs that count up from 0 in letter order within
 * each suffix, and a position only works with an array longer than it. Several arrays have
 * identical contents but are separate objects, and two arrays are empty.
 */
package com.brinelin.imageeditlibrary;

/* Styleable attribute id arrays and the indices of their entries. */
public final class ImageEditResourceIds {
    /**
     * Holds 29 entries, so the last valid position is 28, and any index of 29 or more throws
     * ArrayIndexOutOfBoundsException. Its ids 2130968821 through 2130968826 sit at positions 3 to
     * 8 here but at 5 to 10 in attrsD4, so a position learned for one array does not carry over to
     * the other.
     */
    public static final int[] attrsa = {2130968650, 2130968651, 2130968652, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968840, 2130968845, 2130968846, 2130968925, 2130969017, 2130969022, 2130969027, 2130969028, 2130969030, 2130969042, 2130969052, 2130969148, 2130969218, 2130969236, 2130969240, 2130969241, 2130969375, 2130969378, 2130969448, 2130969458};
    /**
     * This is a one-element array, so only position 0 is valid. Among the index constants, only
     * those equal to 0, such as indexh or indexA1, can read it without throwing.
     */
    public static final int[] attrsb = {16842931};
    public static final int[] attrsc = {16843071};
    /**
     * Has zero length, so every index throws. It is a different object from attrse0: == between
     * the two is false, while java.util.Arrays.equals reports them equal.
     */
    public static final int[] emptyAttrs = new int[0];
    public static final int[] attrse = {2130968650, 2130968651, 2130968798, 2130969017, 2130969378, 2130969458};
    public static final int[] attrsf = {2130968932, 2130969043};
    /**
     * Holds 46 consecutive ids, 2130969267 through 2130969312, at positions 0 to 45. The
     * unsuffixed run from indexh (0) to indexZ (45) spans exactly that many slots, and indexZ is
     * this array's last position.
     */
    public static final int[] attrsg = {2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312};
    /**
     * Mixes values below 17 million with values above two billion. As in every mixed array here,
     * all the smaller values come first, so 2130968723 sits at position 1.
     */
    public static final int[] attrsa0 = {16842994, 2130968723, 2130968724, 2130969134, 2130969135, 2130969215, 2130969351, 2130969352};
    /**
     * Holds the same six ids in the same order as attrsj4, but it is a separate array. The fields
     * are final, yet their elements are not, so writing an element of one leaves the other
     * unchanged.
     */
    public static final int[] attrsb0 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] attrsc0 = {16842960, 16843161};
    public static final int[] attrsd0 = {16843161, 16843849, 16843850, 16843851};
    /**
     * Also empty, like emptyAttrs. Any index, including 0, throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrse0 = new int[0];
    public static final int[] attrsf0 = {16843033, 2130969362, 2130969446, 2130969447};
    public static final int[] attrsg0 = {16843074, 2130969443, 2130969444, 2130969445};
    public static final int[] attrsh0 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] attrsi0 = {16842804, 2130968639, 2130968640, 2130968641, 2130968642, 2130968643, 2130968880, 2130968881, 2130968882, 2130968883, 2130968885, 2130968886, 2130968887, 2130968888, 2130968926, 2130968952, 2130968955, 2130968964, 2130969061, 2130969128, 2130969410, 2130969436};
    /**
     * The longest array here, with 127 entries at positions 0 to 126. Its two smaller ids take
     * positions 0 and 1, so its first id above two billion, 2130968579, is at position 2.
     */
    public static final int[] attrsj0 = {16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968614, 2130968615, 2130968616, 2130968617, 2130968618, 2130968638, 2130968667, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968726, 2130968727, 2130968741, 2130968746, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968815, 2130968833, 2130968842, 2130968843, 2130968844, 2130968847, 2130968849, 2130968890, 2130968891, 2130968892, 2130968893, 2130968894, 2130969027, 2130969041, 2130969130, 2130969131, 2130969132, 2130969133, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969227, 2130969228, 2130969229, 2130969235, 2130969237, 2130969266, 2130969313, 2130969314, 2130969315, 2130969339, 2130969340, 2130969341, 2130969342, 2130969359, 2130969360, 2130969382, 2130969421, 2130969422, 2130969423, 2130969424, 2130969426, 2130969427, 2130969428, 2130969429, 2130969432, 2130969433, 2130969460, 2130969461, 2130969462, 2130969463, 2130969473, 2130969475, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969481, 2130969482, 2130969483, 2130969484};
    /**
     * Holds 35 entries: one small id at position 0, then 34 consecutive ids from 2130968682 to
     * 2130968715 at positions 1 to 34. The suffix-0 index run, 0 through 34, has the same length.
     */
    public static final int[] attrsk0 = {16842766, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715};
    public static final int[] attrsU0 = {2130968619};
    public static final int[] attrsV0 = {2130969265, 2130969344};
    public static final int[] attrsW0 = {16843071, 16843072, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831};
    public static final int[] attrsX0 = {16843016, 2130968738, 2130968739, 2130968740};
    public static final int[] attrsY0 = {16843173, 16843551, 16844359, 2130968620, 2130969059};
    public static final int[] attrsZ0 = {16843015, 2130968721, 2130968728, 2130968729};
    /**
     * Holds 60 entries and shares the run 2130969069 to 2130969118 (without 2130969110) with
     * attrsc1. Because the two arrays have different prefixes, 2130969069 is at position 10 here
     * and at position 31 in attrsc1.
     */
    public static final int[] attrsa1 = {16842948, 16843039, 16843040, 16843071, 16843072, 2130968656, 2130968657, 2130968737, 2130968817, 2130968818, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969121};
    public static final int[] attrsb1 = {2130968819, 2130968927};
    /**
     * Holds 80 entries: 27 small ids first, then 53 larger ones. It lacks 2130968817, which
     * attrsa1 has, so the two arrays also differ inside their shared range.
     */
    public static final int[] attrsc1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968656, 2130968657, 2130968737, 2130968818, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118};
    public static final int[] attrsd1 = {2130969058, 2130969369};
    public static final int[] attrse1 = {16842931, 2130969064, 2130969065, 2130969066, 2130969110, 2130969119, 2130969120};
    /**
     * Its ids 2130968984 to 2130968987 and 2130969008 to 2130969011 are exactly the gaps left in
     * attrsc3. Together the two arrays cover every id from 2130968983 to 2130969012 once each, 30
     * in all.
     */
    public static final int[] attrsf1 = {2130968984, 2130968985, 2130968986, 2130968987, 2130969008, 2130969009, 2130969010, 2130969011};
    /**
     * Fills the gaps of attrsx1 the same way. Its ids 2130968851 to 2130968854 and 2130968875 to
     * 2130968878, added to attrsx1's 22 ids, cover 2130968850 to 2130968879 without overlap.
     */
    public static final int[] attrso1 = {2130968851, 2130968852, 2130968853, 2130968854, 2130968875, 2130968876, 2130968877, 2130968878};
    /**
     * attrsx1, attrsy1 and attrsz1 hold the same 22 ids in the same order: one id, a run of 20
     * consecutive ids, then one more id. They are three distinct arrays, so changing an element in
     * one does not affect the others.
     */
    public static final int[] attrsx1 = {2130968850, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130968874, 2130968879};
    public static final int[] attrsy1 = {2130968850, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130968874, 2130968879};
    public static final int[] attrsz1 = {2130968850, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130968874, 2130968879};
    public static final int[] attrsW1 = {2130968636, 2130968637, 2130968655, 2130968803, 2130968884, 2130968982, 2130969358, 2130969439};
    /**
     * Fills the gaps of attrsg2 the same way. Its ids 2130968896 to 2130968899 and 2130968920 to
     * 2130968923, together with attrsg2, cover 2130968895 to 2130968924.
     */
    public static final int[] attrsX1 = {2130968896, 2130968897, 2130968898, 2130968899, 2130968920, 2130968921, 2130968922, 2130968923};
    /**
     * attrsg2, attrsh2 and attrsi2 are identical 22-entry arrays held as separate objects.
     * Position 21 is the last valid slot, holding 2130968924.
     */
    public static final int[] attrsg2 = {2130968895, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968924};
    public static final int[] attrsh2 = {2130968895, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968924};
    public static final int[] attrsi2 = {2130968895, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968924};
    public static final int[] attrsF2 = {2130968956, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962};
    public static final int[] attrsG2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968954, 2130968963, 2130968964, 2130968965, 2130969471};
    public static final int[] attrsH2 = {2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977, 2130968978, 2130968979, 2130968980};
    public static final int[] attrsX2 = {16842755, 16842960, 16842961};
    public static final int[] attrsY2 = {16842755, 16842961};
    public static final int[] attrsZ2 = {2130969014, 2130969015};
    /**
     * attrsc3, attrsd3 and attrse3 repeat the same 22 ids, 2130968983 first and 2130969012 last,
     * as separate arrays.
     */
    public static final int[] attrsc3 = {2130968983, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969012};
    public static final int[] attrsd3 = {2130968983, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969012};
    public static final int[] attrse3 = {2130968983, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969012};
    public static final int[] attrsB3 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] attrsC3 = {16843173, 16844052};
    public static final int[] attrsD3 = {16842948};
    public static final int[] attrsE3 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968846, 2130968848, 2130969174, 2130969347};
    public static final int[] attrsF3 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] attrsG3 = {16843436, 16843437};
    public static final int[] attrsH3 = {2130968784, 2130969039, 2130969040};
    public static final int[] attrsI3 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] attrsJ3 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968613, 2130968621, 2130968820, 2130969036, 2130969037, 2130969221, 2130969345, 2130969464};
    public static final int[] attrsK3 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969238, 2130969373};
    public static final int[] attrsL3 = {2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251};
    public static final int[] attrsW3 = {2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262};
    public static final int[] attrsX3 = {16843126, 16843465, 2130969222};
    public static final int[] attrsY3 = {2130969364};
    public static final int[] attrsZ3 = {2130969223, 2130969226};
    public static final int[] attrsa4 = {16842948, 16842993, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130969063, 2130969318, 2130969357, 2130969363};
    public static final int[] attrsb4 = {2130969145, 2130969146, 2130969147, 2130969343};
    public static final int[] attrsg4 = {16842970, 16843039, 16843296, 16843364, 2130968791, 2130968816, 2130968841, 2130969013, 2130969038, 2130969062, 2130969263, 2130969264, 2130969337, 2130969338, 2130969374, 2130969379, 2130969474};
    public static final int[] attrsh4 = {2130968725, 2130968813, 2130969333};
    public static final int[] attrsi4 = {16842930, 16843126, 16843131, 16843362, 2130969236};
    /**
     * Equal in content and order to attrsb0, so any position gives the same id in both. Still,
     * editing one does not update the other.
     */
    public static final int[] attrsj4 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] attrsk4 = {16843161};
    public static final int[] attrsl4 = {2130968664, 2130968665, 2130968681, 2130969346, 2130969348};
    public static final int[] attrsr4 = {16843044, 16843045, 16843074, 2130969350, 2130969361, 2130969380, 2130969381, 2130969383, 2130969440, 2130969441, 2130969442, 2130969468, 2130969469, 2130969470};
    /**
     * Holds 16 entries: twelve small ids at positions 0 to 11, then 2130968955, 2130968964,
     * 2130969410 and 2130969436 at positions 12 to 15.
     */
    public static final int[] attrss4 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968955, 2130968964, 2130969410, 2130969436};
    public static final int[] attrst4 = {2130969124, 2130969125, 2130969126, 2130969319, 2130969320, 2130969321, 2130969465, 2130969466, 2130969467};
    /**
     * Holds 30 entries. 2130968722 is at position 2, right after the two small ids.
     */
    public static final int[] attrsD4 = {16842927, 16843072, 2130968722, 2130968799, 2130968800, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130969148, 2130969149, 2130969172, 2130969175, 2130969216, 2130969217, 2130969236, 2130969375, 2130969376, 2130969377, 2130969448, 2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457};
    public static final int[] attrsE4 = {16842752, 16842970, 2130969224, 2130969225, 2130969438};
    public static final int[] attrsF4 = {16842964, 2130968653, 2130968654};
    public static final int[] attrsG4 = {16842960, 16842994, 16842995};
    /**
     * Each index is a compile-time constant, so javac copies its value into every class that reads
     * it. After a value changes, those classes must be recompiled or they keep the old number.
     * indexA is 19 in the unsuffixed run that starts at indexh = 0.
     */
    public static final int indexA = 19;
    /**
     * The suffix-0 run goes from indexl0 = 0 through indexz0 = 14, then from indexA0 = 15 to
     * indexT0 = 34. That is 35 consecutive positions with no gap.
     */
    public static final int indexA0 = 15;
    /**
     * indexA1 = 0 starts a suffix-1 run that reaches indexV1 = 21, which is 22 positions, the
     * length of arrays such as attrsx1. indexg1, indexp1 and indexY1 are also 0, and because all
     * of these are plain ints, nothing ties a name to a particular array.
     */
    public static final int indexA1 = 0;
    /**
     * indexA2 = 17 continues the run that starts at indexj2 = 0 and ends at indexE2 = 21. The
     * other suffix-2 runs are indexI2 to indexW2 (0 to 14) and indexa2 to indexf2 (2 to 7).
     */
    public static final int indexA2 = 17;
    /**
     * indexA3 = 21 follows indexz3 = 20 and closes the run that starts at indexf3 = 0, giving 22
     * positions.
     */
    public static final int indexA3 = 21;
    /**
     * indexA4 = 6 extends the run from indexu4 (0) to indexz4 (5), which goes on through indexC4 =
     * 8. That is nine positions, so reading indexC4 needs an array of at least nine entries.
     */
    public static final int indexA4 = 6;
    public static final int indexB = 20;
    public static final int indexB0 = 16;
    public static final int indexB1 = 1;
    public static final int indexB2 = 18;
    public static final int indexB4 = 7;
    public static final int indexC = 21;
    public static final int indexC0 = 17;
    public static final int indexC1 = 2;
    public static final int indexC2 = 19;
    public static final int indexC4 = 8;
    public static final int indexD = 22;
    public static final int indexD0 = 18;
    public static final int indexD1 = 3;
    public static final int indexD2 = 20;
    public static final int indexE = 23;
    public static final int indexE0 = 19;
    public static final int indexE1 = 4;
    public static final int indexE2 = 21;
    public static final int indexF = 24;
    public static final int indexF0 = 20;
    public static final int indexF1 = 5;
    public static final int indexG = 25;
    public static final int indexG0 = 21;
    public static final int indexG1 = 6;
    public static final int indexH = 26;
    public static final int indexH0 = 22;
    public static final int indexH1 = 7;
    public static final int indexI = 27;
    public static final int indexI0 = 23;
    public static final int indexI1 = 8;
    /**
     * indexI2 = 0 starts a run ending at indexW2 = 14, so every name in it works with any array of
     * 15 or more entries.
     */
    public static final int indexI2 = 0;
    public static final int indexJ = 28;
    public static final int indexJ0 = 24;
    public static final int indexJ1 = 9;
    public static final int indexJ2 = 1;
    public static final int indexK = 29;
    public static final int indexK0 = 25;
    public static final int indexK1 = 10;
    public static final int indexK2 = 2;
    public static final int indexL = 30;
    public static final int indexL0 = 26;
    public static final int indexL1 = 11;
    public static final int indexL2 = 3;
    public static final int indexM = 31;
    public static final int indexM0 = 27;
    public static final int indexM1 = 12;
    public static final int indexM2 = 4;
    /**
     * indexM3 = 0 opens a run of ten names ending at indexV3 = 9. An array needs at least ten
     * entries for indexV3.
     */
    public static final int indexM3 = 0;
    public static final int indexN = 32;
    public static final int indexN0 = 28;
    public static final int indexN1 = 13;
    public static final int indexN2 = 5;
    public static final int indexN3 = 1;
    public static final int indexO = 33;
    public static final int indexO0 = 29;
    public static final int indexO1 = 14;
    public static final int indexO2 = 6;
    public static final int indexO3 = 2;
    public static final int indexP = 34;
    public static final int indexP0 = 30;
    public static final int indexP1 = 15;
    public static final int indexP2 = 7;
    public static final int indexP3 = 3;
    public static final int indexQ = 35;
    public static final int indexQ0 = 31;
    public static final int indexQ1 = 16;
    public static final int indexQ2 = 8;
    public static final int indexQ3 = 4;
    public static final int indexR = 36;
    public static final int indexR0 = 32;
    public static final int indexR1 = 17;
    public static final int indexR2 = 9;
    public static final int indexR3 = 5;
    public static final int indexS = 37;
    public static final int indexS0 = 33;
    public static final int indexS1 = 18;
    public static final int indexS2 = 10;
    public static final int indexS3 = 6;
    public static final int indexT = 38;
    public static final int indexT0 = 34;
    public static final int indexT1 = 19;
    public static final int indexT2 = 11;
    public static final int indexT3 = 7;
    public static final int indexU = 39;
    public static final int indexU1 = 20;
    public static final int indexU2 = 12;
    public static final int indexU3 = 8;
    public static final int indexV = 40;
    public static final int indexV1 = 21;
    public static final int indexV2 = 13;
    public static final int indexV3 = 9;
    /**
     * The unsuffixed run skips 41: indexV is 40 and indexW is 42, so no name here refers to
     * position 41. indexZ = 45 still needs an array of 46 entries.
     */
    public static final int indexW = 42;
    public static final int indexW2 = 14;
    public static final int indexX = 43;
    public static final int indexY = 44;
    /**
     * indexY1 and indexZ1 form a two-name run of 0 and 1. It is valid for any array of at least
     * two entries, such as attrsf or attrsV0.
     */
    public static final int indexY1 = 0;
    public static final int indexZ = 45;
    public static final int indexZ1 = 1;
    /**
     * This run starts at 2, not 0: indexa2 through indexf2 cover positions 2 to 7, and positions 0
     * and 1 have no name in it. indexf2 = 7 needs an array of eight or more entries, such as
     * attrsW1.
     */
    public static final int indexa2 = 2;
    /**
     * indexa3 and indexb3 form a run of 0 and 1, separate from the longer suffix-3 runs.
     */
    public static final int indexa3 = 0;
    public static final int indexb2 = 3;
    public static final int indexb3 = 1;
    public static final int indexc2 = 4;
    /**
     * indexc4 to indexf4 cover 0 to 3. With a four-entry array such as attrsb4, indexf4 is its
     * last slot.
     */
    public static final int indexc4 = 0;
    public static final int indexd2 = 5;
    public static final int indexd4 = 1;
    public static final int indexe2 = 6;
    public static final int indexe4 = 2;
    public static final int indexf2 = 7;
    /**
     * indexf3 = 0 begins a suffix-3 run that goes through indexz3 = 20 and on to indexA3 = 21.
     */
    public static final int indexf3 = 0;
    public static final int indexf4 = 3;
    /**
     * indexg1 through indexn1 take the values 0 to 7. indexp1 through indexw1 repeat those same
     * eight values.
     */
    public static final int indexg1 = 0;
    public static final int indexg3 = 1;
    /**
     * indexh = 0 starts the unsuffixed run. Read against attrsg, for example, indexh gives
     * 2130969267 and indexZ gives 2130969312.
     */
    public static final int indexh = 0;
    public static final int indexh1 = 1;
    public static final int indexh3 = 2;
    public static final int indexi = 1;
    public static final int indexi1 = 2;
    public static final int indexi3 = 3;
    public static final int indexj = 2;
    public static final int indexj1 = 3;
    /**
     * indexj2 = 0 starts the 22-position run that continues through indexz2 = 16 and then indexA2
     * to indexE2.
     */
    public static final int indexj2 = 0;
    public static final int indexj3 = 4;
    public static final int indexk = 3;
    public static final int indexk1 = 4;
    public static final int indexk2 = 1;
    public static final int indexk3 = 5;
    public static final int indexl = 4;
    /**
     * indexl0 = 0 is the first of the 35 suffix-0 positions. That run crosses from lowercase to
     * uppercase names at indexA0 = 15.
     */
    public static final int indexl0 = 0;
    public static final int indexl1 = 5;
    public static final int indexl2 = 2;
    public static final int indexl3 = 6;
    public static final int indexm = 5;
    public static final int indexm0 = 1;
    public static final int indexm1 = 6;
    public static final int indexm2 = 3;
    public static final int indexm3 = 7;
    /**
     * indexm4 through indexq4 cover 0 to 4, so they fit a five-entry array such as attrsl4
     * exactly.
     */
    public static final int indexm4 = 0;
    public static final int indexn = 6;
    public static final int indexn0 = 2;
    public static final int indexn1 = 7;
    public static final int indexn2 = 4;
    public static final int indexn3 = 8;
    public static final int indexn4 = 1;
    public static final int indexo = 7;
    public static final int indexo0 = 3;
    public static final int indexo2 = 5;
    public static final int indexo3 = 9;
    public static final int indexo4 = 2;
    public static final int indexp = 8;
    public static final int indexp0 = 4;
    /**
     * indexp1 equals indexg1, and each later name pairs up the same way: indexq1 and indexh1 are
     * both 1, up to indexw1 and indexn1, which are both 7.
     */
    public static final int indexp1 = 0;
    public static final int indexp2 = 6;
    public static final int indexp3 = 10;
    public static final int indexp4 = 3;
    public static final int indexq = 9;
    public static final int indexq0 = 5;
    public static final int indexq1 = 1;
    public static final int indexq2 = 7;
    public static final int indexq3 = 11;
    public static final int indexq4 = 4;
    public static final int indexr = 10;
    public static final int indexr0 = 6;
    public static final int indexr1 = 2;
    public static final int indexr2 = 8;
    public static final int indexr3 = 12;
    public static final int indexs = 11;
    public static final int indexs0 = 7;
    public static final int indexs1 = 3;
    public static final int indexs2 = 9;
    public static final int indexs3 = 13;
    public static final int indext = 12;
    public static final int indext0 = 8;
    public static final int indext1 = 4;
    public static final int indext2 = 10;
    public static final int indext3 = 14;
    public static final int indexu = 13;
    public static final int indexu0 = 9;
    public static final int indexu1 = 5;
    public static final int indexu2 = 11;
    public static final int indexu3 = 15;
    /**
     * indexu4 = 0 starts the longest suffix-4 run, which goes through indexz4 and resumes with
     * indexA4 to indexC4.
     */
    public static final int indexu4 = 0;
    public static final int indexv = 14;
    public static final int indexv0 = 10;
    public static final int indexv1 = 6;
    public static final int indexv2 = 12;
    public static final int indexv3 = 16;
    public static final int indexv4 = 1;
    public static final int indexw = 15;
    public static final int indexw0 = 11;
    public static final int indexw1 = 7;
    public static final int indexw2 = 13;
    public static final int indexw3 = 17;
    public static final int indexw4 = 2;
    public static final int indexx = 16;
    public static final int indexx0 = 12;
    public static final int indexx2 = 14;
    public static final int indexx3 = 18;
    public static final int indexx4 = 3;
    public static final int indexy = 17;
    public static final int indexy0 = 13;
    public static final int indexy2 = 15;
    public static final int indexy3 = 19;
    public static final int indexy4 = 4;
    public static final int indexz = 18;
    public static final int indexz0 = 14;
    public static final int indexz2 = 16;
    public static final int indexz3 = 20;
    /**
     * The constants are listed sorted by name, uppercase before lowercase, not by value, so each
     * run is scattered across the list. To find every name for a position, search by value rather
     * than reading the list in order.
     */
    public static final int indexz4 = 5;
}
