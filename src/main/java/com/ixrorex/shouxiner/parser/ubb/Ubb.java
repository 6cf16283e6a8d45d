/*
 * Parses the app's bracket markup. fromUbb finds each [uri=target]body[/uri] tag, splices its body
 * into a buffer and shifts the offsets of later tags after each splice. It then unescapes &lt;,
 * &gt; and &amp;, optionally truncates, and lays clickable coloured RUrlSpan spans over the link
 * bodies and over plain URLs found in the text. toSummaryString does the same splicing with a
 * fixed placeholder and adds no spans, while the from*Ubb helpers pull attribute values from img,
 * audio, video or redpack tags.
 */
package com.ixrorex.shouxiner.parser.ubb;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixrorex.common.Environment;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.util.URLMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义UBB标签解析
 */
public class Ubb {
    /**
     * Group 1 is a tag name of lowercase letters, digits or hyphens, group 2 the optional value
     * after '=', and group 3 the body, matched lazily up to the first closing tag with the same
     * name through the backreference. The body needs at least one character and, without DOTALL,
     * cannot cross a line break.
     */
    public static final String REGULAR = "\\[([a-z\\-0-9]+)(?:\\=([^\\]]+))?\\](.+?)\\[/\\1\\]";
    /**
     * Keys of the map that fromRedpackUbb returns.
     */
    public static final String UBB_REDPACK_ID = "id";
    public static final String UBB_REDPACK_AMOUNT = "amount";
    public static final String UBB_REDPACK_CONTENT = "content";

    /**
     * @ubb 字符串转换成Android Spanned
     *
     * @param ubb 待替换字符串
     * @return
     */
    public static Spanned fromUbb(String ubb) {
        // With isSummary false, maxLength is never consulted.
        return fromUbb(ubb, false, 0);
    }

    /**
     * @ubb 字符串转换成Android Spanned
     *
     * @param ubb 待替换字符串
     * @param isSummary 是否裁剪字符串展示
     * @param maxLength 最大字符长度
     * @return
     */
    public static Spanned fromUbb(String ubb, boolean isSummary, int maxLength) {
        StringBuffer buffer = new StringBuffer(ubb);
        Matcher matcher = Pattern.compile(REGULAR).matcher(ubb);
        UbbModel model;
        List<UbbModel> modelList = new ArrayList<UbbModel>();
        // Only uri tags are kept; other tags such as [b]x[/b] stay in the text verbatim. Since
        // find resumes after each whole match, a non-uri tag that encloses a uri tag consumes it,
        // and the inner link is never found.
        while (matcher.find()) {
            model = new UbbModel();
            model.tag = matcher.group(1);
            model.body = matcher.group(3) + "";
            model.url = matcher.group(2);
            model.start = matcher.start();
            model.end = matcher.end();
            if (model.tag.equals("uri")) {
                modelList.add(model);
            }
        }

        for (int i = 0; i < modelList.size(); i++) {
            // The body is spliced in still escaped; the whole text is unescaped once below.
            buffer.replace(
                modelList.get(i).start, modelList.get(i).end, modelList.get(i).body);
            //调整后面的位置信息
            for (int j = 1; j < modelList.size(); j++) {
                // With j starting at 1 and this guard, the loop visits exactly the later tags, i+1
                // through the last.
                if ((i + j) < modelList.size()) {
                    // Each splice shortens the buffer by (end - start) - body.length, so later
                    // offsets move left by that amount. For example, replacing [uri=a]xy[/uri] at
                    // 0..15 with "xy" moves a tag at 20..30 to 7..17.
                    modelList.get(i + j).start = modelList.get(i + j).start - modelList.get(i).end
                        + modelList.get(i).start + modelList.get(i).body.length();
                    modelList.get(i + j).end = modelList.get(i + j).end - modelList.get(i).end
                        + modelList.get(i).start + modelList.get(i).body.length();
                }
            }
            //调整自己的位置信息
            modelList.get(i).end = modelList.get(i).start + modelList.get(i).body.length();
        }

        // This unescape converts entities inside and outside the tags, which shortens the text
        // before and within each link.
        String result = replace(buffer.toString());
        // textEnd clamps the tag spans to the truncated text, so the "..." appended below never
        // receives a tag span.
        int textEnd = isSummary && maxLength > 0 ? Math.min(maxLength, result.length()) : result.length();

        //截断字符串
        if (isSummary && maxLength > 0 && result.length() > maxLength) {
            // For example, maxLength 10 on a 25-character text leaves 13 characters, counting the
            // ellipsis.
            result = result.subSequence(0, maxLength) + "...";
        }
        SpannableString s = new SpannableString(result);
        for (int i = 0; i < modelList.size(); i++) {
            // url is group 2, which is null for a bare [uri]body[/uri]; the span then ignores
            // taps.
            RUrlSpan rus = new RUrlSpan(modelList.get(i).url);
            // Offsets refer to the buffer before the final unescape. num is the number of
            // characters lost before this link. For example, one "&lt;" collapses from 4
            // characters to 1, so num = 3 and the span moves left by 3.
            String s1 = buffer.toString().substring(0, modelList.get(i).start);
            String s1_replace = replace(s1);
            int num = s1.length() - s1_replace.length();
            String s2 = buffer.toString().substring(0, modelList.get(i).end);
            int spanStart = Math.min(modelList.get(i).start - num, textEnd);
            // spanEnd unescapes the whole prefix up to the link end, so entities inside the body
            // also pull the end left.
            int spanEnd = Math.min(replace(s2).length(), textEnd);
            // A link that lies entirely past the truncation point, or starts exactly at it, gets
            // no span.
            if (spanStart >= spanEnd) {
                continue;
            }
            // INCLUSIVE_INCLUSIVE lets the link span grow over text inserted at either edge, while
            // the colour span below grows only at its end.
            s.setSpan(rus, spanStart, spanEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // 橙色显示，通知类为红色
            int color = Environment.getAppContext().getResources().getColor(R.color.orange5);
            // The whole text decides the colour, not this link alone: when the text starts with
            // the notice string, every tag link is red.
            if (buffer.toString().startsWith(Environment.getAppContext().getResources().getString(R.string.tools_notice))) {
                color = Environment.getAppContext().getResources().getColor(R.color.red);
            }
            s.setSpan(new ForegroundColorSpan(color), spanStart,
                spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        }

        //识别文字中的链接并转换成超链接
        String tmp = result.toLowerCase();
        // Matching runs on a lowercased copy; link targets are taken from the original text.
        List<String> urls = URLMatcher.getURLList(tmp);
        // indexOf returns the first occurrence, so repeated entries of the same string all land on
        // that first position.
        for (String url : urls) {
            //查找url开始位置
            int start = tmp.indexOf(url);
            String targetUrl = result.substring(start, start + url.length());
            if (!url.contains("://")) {
                targetUrl = "https://" + targetUrl;
            }
            // These spans cover the whole result, so a URL detected inside a tag link body can
            // carry two RUrlSpans.
            s.setSpan(new RUrlSpan(targetUrl), start, start + url.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int color = Environment.getAppContext().getResources().getColor(R.color.orange5);
            s.setSpan(new ForegroundColorSpan(color), start, start + url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return s;
    }

    /**
     * 替换&lt; &gt; &amp;转义符号
     *
     * @param str
     * @return
     */
    public static String replace(String str) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "[". Note that &lt; and
        // &gt; map to square brackets.
        return str.replace("&lt;", "[").replace("&gt;", "]").replace("&amp;", "&");
    }

    /**
     * @Android Spanned 字符串转换成UBB
     * @param text
     * @return
     */
    public static String toUbb(Spanned text) {
        // Returns plain text only: spans are dropped and no markup is rebuilt.
        return text.toString();
    }

    /**
     * 摘要显示Ubb
     *
     * @param ubb
     * @return
     */
    public static String toSummaryString(String ubb) {
        // Uses the same offset bookkeeping as fromUbb, but each uri tag becomes the fixed
        // placeholder, and non-uri tags stay as written.
        StringBuffer buffer = new StringBuffer(ubb);
        Matcher matcher = Pattern.compile(REGULAR).matcher(ubb);
        UbbModel model;
        List<UbbModel> modelList = new ArrayList<UbbModel>();

        while (matcher.find()) {
            model = new UbbModel();
            model.tag = matcher.group(1);
            model.body = matcher.group(3);
            model.url = matcher.group(2);

            model.start = matcher.start();
            model.end = matcher.end();

            if (model.tag.equals("uri")) {
                modelList.add(model);
            }
        }

        for (int i = 0; i < modelList.size(); i++) {
            buffer.replace(modelList.get(i).start, modelList.get(i).end, "[链接]");
            for (int j = 1; j < modelList.size(); j++) {
                if ((i + j) < modelList.size()) {
                    // Each replacement shortens the text by the tag length minus the placeholder
                    // length, and later offsets shift left by that amount.
                    modelList.get(i + j).start = modelList.get(i + j).start - modelList.get(i).end + modelList
                            .get(i).start + "[链接]".length();
                    modelList.get(i + j).end = modelList.get(i + j).end - modelList.get(i).end + modelList
                            .get(i).start + "[链接]".length();
                }
            }

            modelList.get(i).end = modelList.get(i).start + "[链接]".length();
        }

        // Unescaping runs after the tags are replaced, so an escaped "&lt;uri&gt;" becomes the
        // literal text "[uri]" and is never parsed as a tag.
        String result = replace(buffer.toString());

        return result;
    }

    /**
     * 获取图片url
     *
     * @param ubb
     * @return
     */
    public static String fromImageUbb(String ubb) {
        StringBuffer buffer = new StringBuffer(ubb);
        // Only the first self-closing [img=value/] tag is read, because the loop returns on its
        // first pass. The result is null if that tag has no value and "" if no tag matches.
        Matcher matcher = Pattern.compile("\\[(img)(?:\\=([^\\]]+))?/\\]").matcher(ubb);
        while (matcher.find()) {
            return matcher.group(2);
        }
        return "";
    }

    /**
     * 获取语音文件url
     *
     * @param ubb
     * @return
     */
    public static String fromAudioUbb(String ubb) {
        StringBuffer buffer = new StringBuffer(ubb);
        // Works like fromImageUbb, but for the self-closing audio tag.
        Matcher matcher = Pattern.compile("\\[(audio)(?:\\=([^\\]]+))?/\\]").matcher(ubb);
        while (matcher.find()) {
            return matcher.group(2);
        }
        return "";
    }

    /**
     * 获取视频文件url
     *
     * @param ubb
     * @return
     */
    public static String fromVideoUbb(String ubb) {
        StringBuffer buffer = new StringBuffer(ubb);
        // Unlike img and audio, this expects no slash before the bracket, so it matches the
        // opening [video=value] tag.
        Matcher matcher = Pattern.compile("\\[(video)(?:\\=([^\\]]+))?\\]").matcher(ubb);
        while (matcher.find()) {
            return matcher.group(2);
        }
        return "";
    }

    /**
     * 获取红包信息
     * @param ubb
     * @return
     */
    public static Map<String, String> fromRedpackUbb(String ubb) {
        Matcher matcher = Pattern.compile("\\[(redpack)(?:\\=([^\\]]+))?\\](.+?)\\[/\\1\\]").matcher(ubb);
        Map<String, String> results = new HashMap<>();
        if (matcher.find()) {
            String info = matcher.group(2);
            // The value is expected as id,amount. Any other number of parts, such as "a,b,c" or no
            // value at all, leaves out id and amount while content is still set. An empty map
            // means no redpack tag was found.
            String[] infos = info == null ? new String[0] : info.split(",");

            if (infos.length == 2) {
                results.put(UBB_REDPACK_ID, infos[0]);
                results.put(UBB_REDPACK_AMOUNT, infos[1]);
            }
            results.put(UBB_REDPACK_CONTENT, matcher.group(3));
        }
        return results;
    }
}
