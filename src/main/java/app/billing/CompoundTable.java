/*
 * Holds a fixed catalogue of compounds, numbered 0 to 173, and groups them into 138 structure
 * slots that each have one drawable. Formula, molar mass and name are looked up by compound index
 * in literal arrays that are built again on every call, so all of those arrays must list compounds
 * in the same order. The two mapping fields link the two levels: slotIndices turns a compound
 * index into its slot for getIcon, and slotIds lists the compounds of a slot so getBestSavedValue
 * can read each one's stored value from SharedPreferences. No state changes after construction, so
 * the methods can be called in any order.
 */
package app.billing;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.fenrotia.chempuz.R;

import java.util.Locale;
import java.util.Objects;

/**
 * The two mapping fields must stay inverse to each other: slotIndices[id] == s exactly when id
 * appears in slotIds[s]. For example, slot 43 lists {46,47,48}, and entries 46, 47 and 48 of
 * slotIndices are all 43. When adding a compound, append it to every per-compound array and both
 * mappings together, or lookups will drift out of step.
 */
final public class CompoundTable {
    // For each structure slot, the compound indices that share it (also used as preference keys)
    final private Integer[][] slotIds = new Integer[][]{{0},{1},{2},{3},{4},{5},{6},{7},{8},{9},
            {10},{11},{12},{13},{14},{15},{16},{17},{18},{19},{20},{21},{22},{23},{24},{25},
            {26},{27},{28},{29},{30},{31},{32},{33},{34},{35},{36},{37},{38},{39},{40,41},{42,43},
            {44,45},{46,47,48},{49,50,51},{52},{53,54},{55},{56},{57},{58},{59},
            {60},{61},{62},{63},{64},{65},{66},{67},{68},{69},
            {70},{71},{72},{73},{74,75},{76},{77},{78},{79},{80},
            {81},{82},{83,84,85},{86,87},{88},{89,90},{91},{92},{93},{94},
            {95},{96},{97},{98},{99,100,101},{102},{103},{104},{105},{106},
            {107},{108},{109},{110},{111},{112},{113},{114,115},{116},{117,118},
            {119},{120},{121},{122,123},{124},{125},{126},{127},{128},{129},{130},{131},
            {132,133,134},{135,136,137},{138,139,140},{141,142,143},{144,145,146},
            {147},{148},{149},{150},{151},{152,153},{154},{155,156},{157},{158},
            {159},{160},{161},{162},{163,164},{165,166,167,168},{169,170},{171,172},{173}};
    // For each compound index, the structure slot it belongs to
    final private int[] slotIndices = new int[]{0,1,2,3,4,5,6,7,8,9,
            10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,
            25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,
            40,41,41,42,42,43,43,43,44,44,44,45,46,46,47,48,49,50,51,52,53,54,55,56,57,58,59,60,61,62,63,64,65,66,66,67,68,69,70,
            71,72,73,74,74,74,75,75,76,77,77,78,79,80,81,82,83,84,85,86,86,86,87,88,89,90,91,92,93,94,95,96,97,98,99,99,100,101,101,102,103,
            104,105,105,106,107,108,109,110,111,112,113,114,114,114,115,115,115,116,116,116,117,117,117,118,118,118,119,120,121,122,123,124,
            124,125,126,126,127,128,129,130,131,132,133,133,134,134,134,134,135,135,136,136,137};

    /**
     * Takes a slot number, not a compound index, and returns the highest int stored under the keys
     * of that slot's compounds, or -1 when none of them has a stored value. A slot past the end of
     * slotIds throws ArrayIndexOutOfBoundsException.
     */
    public int getBestSavedValue(int slot, SharedPreferences pref) {
        // -1 is both the starting value and the default read for a missing key, so an absent key
        // can never raise the result. A stored value below -1 is also ignored.
        int max = -1;
        // Each compound in the slot is checked, so sharing compounds merge into one result. For
        // slot 43 = {46,47,48} with stored values 3, missing and 5, the loop sees 3, -1 and 5 and
        // returns 5.
        for (int id : slotIds[slot]) {
            // The preference key is the decimal text of the compound index, e.g. "47". The value
            // must have been written with putInt, since getInt throws ClassCastException if that
            // key holds another type.
            int value = pref.getInt(String.valueOf(id), -1);
            // Strict comparison keeps the first maximum, but all candidates are plain ints, so
            // ties give the same result either way.
            if (value > max) max = value;
        }
        // Returns -1 for a slot whose compounds have no stored values. Callers must treat -1 as
        // nothing saved rather than as a score.
        return max;
    }

    /**
     * Returns the formula of one compound as alternating pieces. Even positions hold atom or group
     * text and odd positions hold the count that follows it, so {"C","2","H","6"} reads C, 2, H,
     * 6.
     */
    public String[] getFormula(int index) {
        // The list may end on text with no count, as in {"CHCH"} or the trailing ")" of the
        // ethylbenzene entry. Code that walks it in pairs must allow an odd length. Compounds that
        // share a slot repeat the same formula, e.g. indices 40 and 41. An index outside 0 to 173
        // throws ArrayIndexOutOfBoundsException.
        return (new String[][] {{"CH","4"},{"C","2","H","6"},{"C","3","H","8"},{"C","4","H","10"},{"C","5","H","12"},
                {"C","6","H","14"},{"C","7","H","16"},{"C","8","H","18"},{"C","9","H","20"},{"C","10","H","22"},
                {"CH","3","Cl"},{"CH","2","Cl","2"},{"CH","2","CH","2"},{"CH","2","CHCH","3"},{"CH","2","CHCH","2","CH","3"},
                {"CH","3","CHCHCH","3"},{"CHCH"},{"CH","3","CH","2","Cl"},{"CH","2","ClCH","2","Cl"},{"CH","2","CHCl"},
                {"CH","2","CHOCOCH","3"},
                {"CH","3","OH"},{"C","2","H","5","OH"},{"C","3","H","7","OH"},{"C","4","H","9","OH"},{"C","5","H","11","OH"},{"C","6","H","13","OH"},
                {"CH","3","ONa"},{"C","2","H","5","ONa"},{"HOCH","2","CH","2","OH"},{"CH","3","OCH","3"},{"C","2","H","5","OC","2","H","5"},{"C","2","H","5","OCH","3"},
                {"HCHO"},{"CH","3","CHO"},{"C","2","H","5","CHO"},{"CH","3","COCH","3"},{"C","2","H","5","COCH","3"},{"C","2","H","5","COC","2","H","5"},
                {"HCOOH"},{"CH","3","COOH"},{"CH","3","COOH"},{"C","2","H","5","COOH"},{"C","2","H","5","COOH"},{"C","3","H","7","COOH"},{"C","3","H","7","COOH"},
                {"(COOH)","2"},{"(COOH)","2"},{"(COOH)","2"},{"C","2","H","2","(COOH)","2"},{"C","2","H","2","(COOH)","2"},{"C","2","H","2","(COOH)","2"},{"(CH","3","CO)","2","O"},{"CH","2","CHCOOH"},{"CH","2","CHCOOH"},
                {"HCOONa"},{"CH","3","COONa"},{"HCOOCH","3"},{"HCOOC","2","H","5"},{"CH","3","COOCH","3"},{"CH","3","COOC","2","H","5"},
                {"C","6","H","6"},{"C","10","H","8"},{"C","14","H","10"},{"C","6","H","5","CH","3"},{"C","6","H","5","CHCH","2"},{"C","6","H","4","(CH","3",")","2"},{"C","6","H","5","(C","2","H","5",")"},{"C","6","H","5","Cl"},{"ClC","6","H","4","Cl"},{"C","6","H","5","NO","2"},{"C","6","H","4","(NO","2",")","2"},{"C","6","H","5","SO","3","H"},{"CH","3","(C","6","H","4",")NO","2"},
                {"C","6","H","5","COOH"},{"C","6","H","5","COOH"},{"C","6","H","5","OH"},{"C","6","H","4","(OH)CH","3"},{"C","10","H","7","OH"},{"C","6","H","5","CH","2","OH"},{"C","6","H","4","(OH)NO","2"},{"C","6","H","5","ONa"},{"C","6","H","5","OCOCH","3"},{"C","6","H","4","(COOH)","2"},{"C","6","H","4","(COOH)","2"},{"C","6","H","4","(COOH)","2"},{"HOC","6","H","4","COOH"},{"HOC","6","H","4","COOH"},{"C","6","H","5","COOC","2","H","5"},{"C","6","H","4","(COOH)OCOCH","3"},{"C","6","H","4","(COOH)OCOCH","3"},{"C","6","H","4","(OH)COOCH","3"},{"C","6","H","4","(OH)COONa"},
                {"C","6","H","5","NH","2"},{"C","6","H","5","CHO"},{"NaNO","2"},{"CO(NH","2",")","2"},
                {"CH","2","CHCHCH","2"},
                {"H","2","N(CH","2",")","6","NH","2"},{"HOOC(CH","2",")","4","COOH"},{"HOOC(CH","2",")","4","COOH"},{"HOOC(CH","2",")","4","COOH"},{"C","6","H","4","(COCl)","2"},{"C","6","H","4","(NH","2",")","2"},
                {"NaOH"},{"NO","2"},{"H","2","SO","4"},{"HNO","3"},{"NaCl"},{"H","2","O","2"},{"Cl","2"},{"O","2"},{"Na"},
                {"CH","2","CHOH"},{"H","2","NCH","2","COOH"},{"H","2","NCH","2","COOH"},{"C","6","H","4","(OH)","2"},{"C","6","H","5","CH","2","COOH"},{"C","6","H","5","CH","2","COOH"},{"C","6","H","5","CH","2","CHO"},{"C","6","H","5","CH","2","COCH","3"},{"C","10","H","7","CH","3"},
                {"C","10","H","7","COOH"},{"C","10","H","7","COOH"},{"C","10","H","7","NO","2"},{"C","10","H","7","SO","3","H"},{"C","10","H","7","NH","2"},{"C","10","H","7","Cl"},{"C","18","H","12"},{"C","6","H","5","OC","6","H","5"},{"C","6","H","5","OCH","3"},{"C","6","H","5","CH","2","Cl"},{"HOOCCH","2","COOH"},{"HOOCCH","2","COOH"},{"HOOCCH","2","COOH"},{"HOOC(CH","2",")","2","COOH"},{"HOOC(CH","2",")","2","COOH"},{"HOOC(CH","2",")","2","COOH"},{"HOOC(CH","2",")","3","COOH"},{"HOOC(CH","2",")","3","COOH"},{"HOOC(CH","2",")","3","COOH"},{"HOOC(CH","2",")","5","COOH"},{"HOOC(CH","2",")","5","COOH"},{"HOOC(CH","2",")","5","COOH"},{"HOOC(CH","2",")","6","COOH"},{"HOOC(CH","2",")","6","COOH"},{"HOOC(CH","2",")","6","COOH"},{"CH","3","NO","2"},{"CH","2","(NO","2",")","2"},{"C","6","H","5","COCH","3"},
                {"C","3","H","7","NO","2"},{"C","4","H","8","N","2","O","3"},{"C","4","H","7","NO","4"},{"C","4","H","7","NO","4"},{"C","5","H","10","N","2","O","3"},{"C","5","H","9","NO","4"},{"C","5","H","9","NO","4"},{"C","6","H","14","N","2","O","2"},{"C","9","H","11","NO","2"},{"C","3","H","7","NO","3"},{"C","9","H","11","NO","3"},{"C","6","H","4","(ONa)COONa"},{"CH","3","OCOOCH","3"},
                {"CH","3","COCOOH"},{"CH","3","COCOOH"},{"CH","2","CO(COOH)","2"},{"CH","2","CO(COOH)","2"},{"CH","2","CO(COOH)","2"},{"CH","2","CO(COOH)","2"},
                {"H","2","N(CH","2",")","2","COOH"},{"H","2","N(CH","2",")","2","COOH"},{"H","2","N(CH","2",")","3","COOH"},{"H","2","N(CH","2",")","3","COOH"},{"H","2","N(CH","2",")","2","SO","3","H"}})[index];
    }

    /**
     * Looks up a compound's molar mass by compound index, not by slot. Values are whole or half
     * numbers, e.g. index 10 gives 50.5.
     */
    public double getMolarMass(int index) {
        // The array is recreated on each call and must stay the same length and order as the
        // formula and name tables. Duplicates follow the shared slots, e.g. 46, 47 and 48 all give
        // 90.0. A bad index throws rather than returning a default.
        return (new double[]{16.0, 30.0, 44.0, 58.0, 72.0,
                86.0, 100.0, 114.0, 128.0, 142.0,
                50.5, 85.0, 28.0, 42.0, 56.0,
                56.0, 26.0, 64.5, 99.0, 62.5,
                86.0, 32.0, 46.0, 60.0, 74.0,
                88.0, 102.0, 54.0, 68.0, 62.0,
                46.0, 74.0, 60.0, 30.0, 44.0,
                58.0, 58.0, 72.0, 86.0, 46.0,
                60.0, 60.0, 74.0, 74.0, 88.0,
                88.0, 90.0, 90.0, 90.0, 116.0,
                116.0, 116.0, 102.0, 72.0, 72.0,
                68.0, 82.0, 60.0, 74.0, 74.0,
                88.0, 78.0, 128.0, 178.0, 92.0,
                104.0, 106.0, 106.0, 112.5, 147.0,
                123.0, 168.0, 158.0, 137.0, 122.0,
                122.0, 94.0, 108.0, 144.0, 108.0,
                139.0, 116.0, 136.0, 166.0, 166.0,
                166.0, 138.0, 138.0, 150.0, 180.0,
                180.0, 152.0, 160.0, 93.0, 106.0,
                69.0, 60.0, 54.0, 116.0, 146.0,
                146.0, 146.0, 203.0, 108.0, 40.0,
                46.0, 98.0, 63.0, 58.5, 34.0,
                71.0, 32.0, 23.0, 44.0, 75.0,
                75.0, 110.0, 136.0, 136.0, 120.0,
                134.0, 142.0, 172.0, 172.0, 173.0,
                208.0, 143.0, 162.5, 228.0, 170.0,
                108.0, 126.5, 104.0, 104.0, 104.0,
                118.0, 118.0, 118.0, 132.0, 132.0,
                132.0, 160.0, 160.0, 160.0, 174.0,
                174.0, 174.0, 61.0, 106.0, 120.0,
                89.0, 132.0, 133.0, 133.0, 146.0,
                147.0, 147.0, 146.0, 165.0, 105.0,
                181.0, 182.0, 90.0, 88.0, 88.0,
                132.0, 132.0, 132.0, 132.0, 89.0,
                89.0, 103.0, 103.0, 125.0})[index];
    }

    /**
     * Returns the display name for a compound index, chosen by the device's default locale when
     * the method runs. Both name tables are filled on every call, even for the -1 case.
     */
    public String getCompoundName(int index) {
        // Names are listed per compound, not per slot, so the same name repeats for compounds that
        // share a slot. An example is the three oxalic acid entries at 46 to 48.
        String[] japaneseNames = new String[]{"メタン", "エタン", "プロパン", "ブタン", "ペンタン",
                "ヘキサン", "ヘプタン", "オクタン", "ノナン", "デカン",
                "クロロメタン", "ジクロロメタン", "エチレン (エテン)", "プロペン (プロピレン)", "1-ブテン",
                "2-ブテン", "アセチレン (エチン)", "クロロエタン", "1,2-ジクロロエタン", "塩化ビニル",
                "酢酸ビニル", "メタノール", "エタノール", "1-プロパノール", "1-ブタノール",
                "1-ペンタノール", "1-ヘキサノール", "ナトリウムメトキシド", "ナトリウムエトキシド",
                "エチレングリコール", "ジメチルエーテル", "ジエチルエーテル", "エチルメチルエーテル",
                "ホルムアルデヒド", "アセトアルデヒド", "プロピオンアルデヒド", "アセトン",
                "エチルメチルケトン", "ジエチルケトン", "ギ酸", "酢酸", "酢酸", "プロピオン酸",
                "プロピオン酸", "酪酸", "酪酸", "シュウ酸", "シュウ酸", "シュウ酸",
                "マレイン酸, フマル酸", "マレイン酸, フマル酸", "マレイン酸, フマル酸", "無水酢酸",
                "アクリル酸", "アクリル酸", "ギ酸ナトリウム", "酢酸ナトリウム",
                "ギ酸メチル", "ギ酸エチル", "酢酸メチル", "酢酸エチル", "ベンゼン", "ナフタレン",
                "アントラセン", "トルエン", "スチレン", "キシレン", "エチルベンゼン",
                "クロロベンゼン", "ジクロロベンゼン", "ニトロベンゼン", "ジニトロベンゼン",
                "ベンゼンスルホン酸", "ニトロトルエン", "安息香酸", "安息香酸", "フェノール",
                "クレゾール", "ナフトール", "ベンジルアルコール", "ニトロフェノール", "ナトリウムフェノキシド",
                "酢酸フェニル", "テレフタル酸", "テレフタル酸", "テレフタル酸", "サリチル酸",
                "サリチル酸", "安息香酸エチル", "アセチルサリチル酸", "アセチルサリチル酸",
                "サリチル酸メチル", "サリチル酸ナトリウム", "アニリン", "ベンズアルデヒド",
                "亜硝酸ナトリウム", "尿素", "ブタジエン", "ヘキサメチレンジアミン",
                "アジピン酸", "アジピン酸", "アジピン酸", "テレフタル酸ジクロリド",
                "フェニレンジアミン", "水酸化ナトリウム", "二酸化窒素", "硫酸", "硝酸",
                "塩化ナトリウム", "過酸化水素", "塩素", "酸素", "ナトリウム", "ビニルアルコール",
                "グリシン", "グリシン", "ベンゼンジオール", "フェニル酢酸", "フェニル酢酸",
                "フェニルアセトアルデヒド", "フェニルアセトン", "メチルナフタレン", "ナフタレンカルボン酸",
                "ナフタレンカルボン酸", "ニトロナフタレン", "ナフタレンスルホン酸", "アミノナフタレン",
                "クロロナフタレン", "テトラセン", "ジフェニルエーテル", "アニソール",
                "塩化ベンジル", "マロン酸", "マロン酸", "マロン酸", "コハク酸", "コハク酸",
                "コハク酸", "グルタル酸", "グルタル酸", "グルタル酸", "ピメリン酸", "ピメリン酸",
                "ピメリン酸", "スベリン酸", "スベリン酸", "スベリン酸", "ニトロメタン",
                "ジニトロメタン", "アセトフェノン", "アラニン", "アスパラギン", "アスパラギン酸",
                "アスパラギン酸", "グルタミン", "グルタミン酸", "グルタミン酸", "リシン",
                "フェニルアラニン", "セリン", "チロシン", "サリチル酸二ナトリウム",
                "炭酸ジメチル", "ピルビン酸", "ピルビン酸", "オキサロ酢酸",
                "オキサロ酢酸", "オキサロ酢酸", "オキサロ酢酸", "β-アラニン", "β-アラニン",
                "γ-アミノ酪酸（GABA）", "γ-アミノ酪酸（GABA）", "タウリン"};
        // Must keep the same entries, in the same order, as the Japanese table. Only one of the
        // two tables is read on a given call, so a missing entry in one language shows up only
        // under that locale.
        String[] englishNames = new String[]{"methane", "ethane", "propane", "butane", "pentane",
                "hexane", "heptane", "octane", "nonane", "decane",
                "chloromethane", "dichloromethane", "ethylene (ethene)",
                "propene (propylene)", "1-butene", "2-butene", "acetylene (ethyne)", "chloroethane",
                "1,2-dichloroethane", "vinyl chloride", "vinyl acetate", "methanol", "ethanol",
                "1-propanol", "1-butanol", "1-pentanol", "1-hexanol", "sodium methoxide",
                "sodium ethoxide", "ethylene glycol", "dimethyl ether", "diethyl ether",
                "ethyl methyl ether", "formaldehyde", "acetaldehyde", "propionaldehyde", "acetone",
                "ethyl methyl ketone", "diethyl ketone", "formic acid", "acetic acid", "acetic acid",
                "propionic acid", "propionic acid", "butyric acid", "butyric acid", "oxalic acid",
                "oxalic acid", "oxalic acid", "maleic acid, fumaric acid",
                "maleic acid, fumaric acid", "maleic acid, fumaric acid", "acetic anhydride",
                "acrylic acid", "acrylic acid", "sodium formate", "sodium acetate", "methyl formate",
                "ethyl formate", "methyl acetate", "ethyl acetate", "benzene", "naphthalene",
                "anthracene", "toluene", "styrene", "xylene", "ethylbenzene", "chlorobenzene",
                "dichlorobenzene", "nitrobenzene", "dinitrobenzene", "benzenesulfonic acid",
                "nitrotoluene", "benzoic acid", "benzoic acid", "phenol", "cresol", "naphthol",
                "benzyl alcohol", "nitrophenol", "sodium phenoxide", "phenyl acetate",
                "terephthalic acid", "terephthalic acid", "terephthalic acid", "salicylic acid",
                "salicylic acid", "ethyl benzoate", "acetylsalicylic acid", "acetylsalicylic acid",
                "methyl salicylate", "sodium salicylate", "aniline", "benzaldehyde",
                "sodium nitrite", "urea", "butadiene", "hexamethylenediamine", "adipic acid",
                "adipic acid", "adipic acid", "terephthaloyl dichloride", "phenylenediamine",
                "sodium hydroxide", "nitrogen dioxide", "sulfuric acid", "nitric acid",
                "sodium chloride", "hydrogen peroxide", "chlorine", "oxygen", "sodium",
                "vinyl alcohol", "glycine", "glycine", "benzenediol", "phenylacetic acid",
                "phenylacetic acid", "phenylacetaldehyde", "phenylacetone", "methylnaphthalene",
                "naphthoic acid", "naphthoic acid", "nitronaphthalene", "naphthalenesulfonic acid",
                "aminonaphthalene", "chloronaphthalene", "tetracene", "diphenyl ether", "anisole",
                "benzyl chloride", "malonic acid", "malonic acid", "malonic acid",
                "succinic acid", "succinic acid", "succinic acid", "glutaric acid", "glutaric acid",
                "glutaric acid", "pimelic acid", "pimelic acid", "pimelic acid", "suberic acid",
                "suberic acid", "suberic acid", "nitromethane", "dinitromethane", "acetophenone",
                "alanine", "asparagine", "aspartic acid", "aspartic acid", "glutamine",
                "glutamic acid", "glutamic acid", "lysine", "phenylalanine", "serine",
                "tyrosine", "disodium salicylate", "dimethyl carbonate",
                "pyruvic acid", "pyruvic acid", "oxaloacetic acid", "oxaloacetic acid",
                "oxaloacetic acid", "oxaloacetic acid", "β-alanine", "β-alanine",
                "γ-aminobutyric acid", "γ-aminobutyric acid", "taurine"};
        // -1 is accepted here as a special index that returns a fixed string. Any other negative
        // or too-large index still throws ArrayIndexOutOfBoundsException. getFormula, getMolarMass
        // and getIcon have no such case.
        if (index == -1) {
            return "hoge";
        }
        // Only the language code is compared, so any Japanese locale picks the Japanese table
        // whatever its region. For example, ja_JP gives japaneseNames[0] for index 0. Every other
        // language, including French or German, falls back to the English table, not just English.
        return Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())
                ? japaneseNames[index]
                : englishNames[index];
    }

    /**
     * Converts a compound index to its slot through slotIndices and loads that slot's drawable
     * with no theme. Compounds in the same slot therefore get the same image. For example,
     * compound 47 maps to slot 43 and loads sf43. The drawable array must have one entry per slot,
     * in slot order.
     */
    public Drawable getIcon(int index, Resources res) {
        // Structure drawables, one per slot
        Drawable drawable = ResourcesCompat.getDrawable(
            res,
            (new int[]{R.drawable.sf0, R.drawable.sf1, R.drawable.sf2, R.drawable.sf3, R.drawable.sf4, R.drawable.sf5, R.drawable.sf6,
                R.drawable.sf7, R.drawable.sf8, R.drawable.sf9, R.drawable.sf10, R.drawable.sf11, R.drawable.sf12, R.drawable.sf13, R.drawable.sf14,
                R.drawable.sf15, R.drawable.sf16, R.drawable.sf17, R.drawable.sf18, R.drawable.sf19, R.drawable.sf20, R.drawable.sf21, R.drawable.sf22,
                R.drawable.sf23, R.drawable.sf24, R.drawable.sf25, R.drawable.sf26, R.drawable.sf27, R.drawable.sf28, R.drawable.sf29, R.drawable.sf30,
                R.drawable.sf31, R.drawable.sf32, R.drawable.sf33, R.drawable.sf34, R.drawable.sf35, R.drawable.sf36, R.drawable.sf37, R.drawable.sf38,
                R.drawable.sf39, R.drawable.sf40, R.drawable.sf41, R.drawable.sf42, R.drawable.sf43, R.drawable.sf44, R.drawable.sf45, R.drawable.sf46,
                R.drawable.sf47, R.drawable.sf48, R.drawable.sf49, R.drawable.sf50, R.drawable.sf51, R.drawable.sf52, R.drawable.sf53, R.drawable.sf54,
                R.drawable.sf55, R.drawable.sf56, R.drawable.sf57, R.drawable.sf58, R.drawable.sf59, R.drawable.sf60, R.drawable.sf61, R.drawable.sf62,
                R.drawable.sf63, R.drawable.sf64, R.drawable.sf65, R.drawable.sf66, R.drawable.sf67, R.drawable.sf68, R.drawable.sf69, R.drawable.sf70,
                R.drawable.sf71, R.drawable.sf72, R.drawable.sf73, R.drawable.sf74, R.drawable.sf75, R.drawable.sf76, R.drawable.sf77, R.drawable.sf78,
                R.drawable.sf79, R.drawable.sf80, R.drawable.sf81, R.drawable.sf82, R.drawable.sf83, R.drawable.sf84, R.drawable.sf85, R.drawable.sf86,
                R.drawable.sf87, R.drawable.sf88, R.drawable.sf89, R.drawable.sf90, R.drawable.sf91, R.drawable.sf92, R.drawable.sf93, R.drawable.sf94,
                R.drawable.sf95, R.drawable.sf96, R.drawable.sf97, R.drawable.sf98, R.drawable.sf99, R.drawable.sf100, R.drawable.sf101, R.drawable.sf102,
                R.drawable.sf103, R.drawable.sf104, R.drawable.sf105, R.drawable.sf106, R.drawable.sf107, R.drawable.sf108, R.drawable.sf109, R.drawable.sf110,
                R.drawable.sf111, R.drawable.sf112, R.drawable.sf113, R.drawable.sf114, R.drawable.sf115, R.drawable.sf116, R.drawable.sf117, R.drawable.sf118,
                R.drawable.sf119, R.drawable.sf120, R.drawable.sf121, R.drawable.sf122, R.drawable.sf123, R.drawable.sf124, R.drawable.sf125, R.drawable.sf126,
                R.drawable.sf127, R.drawable.sf128, R.drawable.sf129, R.drawable.sf130, R.drawable.sf131, R.drawable.sf132, R.drawable.sf133, R.drawable.sf134,
                R.drawable.sf135, R.drawable.sf136, R.drawable.sf137})[slotIndices[index]],
            null
        );
        // Turns a null from the resource lookup into an immediate NullPointerException here, so
        // callers never receive a null icon. Unlike getCompoundName, an index of -1 fails even
        // earlier, in the slotIndices lookup.
        Objects.requireNonNull(drawable);
        // ResourcesCompat.getDrawable returns a new Drawable for each call. Tinting or changing
        // the bounds of one returned icon therefore does not affect other callers' copies, unless
        // the drawable's own constant state is changed.
        return drawable;
    }

    /**
     * Returns the field itself, not a copy. Writing into the returned arrays changes this
     * instance's slot table, including the keys getBestSavedValue reads and the inverse rule with
     * slotIndices.
     */
    public Integer[][] getSlotIds() {
        // The outer length gives the slot count, 138, which matches the number of drawables in
        // getIcon. Callers can loop over it and pass each position to getBestSavedValue.
        return slotIds;
    }

    /**
     * Returns the array field itself, so a caller's writes change the slot that getIcon picks for
     * a compound.
     */
    public int[] getSlotIndexArray() {
        // Its length is the number of compounds, 174. Any table indexed by compound must be
        // exactly this long.
        return slotIndices;
    }
}
