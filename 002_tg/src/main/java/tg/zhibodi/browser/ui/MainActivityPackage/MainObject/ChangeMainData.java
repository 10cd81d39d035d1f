/*
 * Walks one JSON object with a streaming Gson JsonReader and copies each recognised top-level key
 * into whichever holder the caller passed. MainObject takes the version and status fields, the
 * splash activity takes time and date, the two lists take the "up" and "down" arrays, CustomObject
 * takes "custom", and ApkObject and PatchObject take their nested objects. Keys match without
 * regard to case and may come in any order, and unknown keys at any level are skipped. Any holder
 * may be null; its values are then still read, so the reader stays in step. The reader is not
 * closed here, so it stays with the caller.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.util.List;

import tg.zhibodi.browser.ui.newactivity.SplashActivity;

public class ChangeMainData {


    // Reads the startup JSON object and fills whichever of the given holders are present.
    public static void change(JsonReader dataParser, MainObject mainObject, CustomObject customObject, List<UpDataInfo> upDataInfoList, List<MoreItemObject> moreItemObjectList, ApkObject apkObject, PatchObject patchObject, SplashActivity splashActivity) {
        // Any parse error lands in the catch below and ends the walk, including a value of the
        // wrong type. Holders keep whatever was assigned before the failure, and the caller gets
        // no signal beyond the printed stack trace.
        try {
            new GsonBuilder().create();
            // The reader must sit just before the opening brace of the top-level object; otherwise
            // beginObject throws and nothing is filled.
            dataParser.beginObject();
            while (dataParser.hasNext()) {
                // For input {"update":1,"md5":"x"} the loop runs twice: the first pass sets
                // mainObject.update to 1 and the second sets mainObject.md5 to "x". If a scalar
                // key repeats, the later value overwrites the earlier one.
                String name = dataParser.nextName();
                if (name.equalsIgnoreCase("update")) {
                    if (mainObject != null) {
                        // update, md5, ret, msg, currVer and plat are not declared in MainObject
                        // itself, so they come from its BaseJavaBean parent.
                        mainObject.update = dataParser.nextInt();
                    } else {
                        // JsonReader needs each value consumed before the next name can be read,
                        // so with no holder the value is still read and dropped.
                        dataParser.nextInt();
                    }
                } else if (name.equalsIgnoreCase("md5")) {
                    if (mainObject != null) {
                        mainObject.md5 = dataParser.nextString();
                    } else {
                        dataParser.nextString();
                    }
                } else if (name.equalsIgnoreCase("time")) {
                    if (splashActivity != null) {
                        // Time and date go straight into fields of the splash activity rather than
                        // into a holder object.
                        splashActivity.timeRecord = dataParser.nextString();
                    } else {
                        dataParser.nextString();
                    }
                } else if (name.equalsIgnoreCase("date")) {
                    if (splashActivity != null) {
                        splashActivity.dateRecord = dataParser.nextString();
                    } else {
                        dataParser.nextString();
                    }
                } else if (name.equalsIgnoreCase("ret")) {
                    if (mainObject != null) {
                        mainObject.ret = dataParser.nextInt();
                    } else {
                        dataParser.nextInt();
                    }
                } else if (name.equalsIgnoreCase("msg")) {
                    if (mainObject != null) {
                        mainObject.msg = dataParser.nextString();
                    } else {
                        dataParser.nextString();
                    }
                } else if (name.equalsIgnoreCase("currVer")) {
                    if (mainObject != null) {
                        mainObject.currVer = dataParser.nextString();
                    } else {
                        dataParser.nextString();
                    }
                } else if (name.equalsIgnoreCase("plat")) {
                    if (mainObject != null) {
                        mainObject.plat = dataParser.nextString();
                    } else {
                        dataParser.nextString();
                    }
                } else if (name.equalsIgnoreCase("URL")) {
                    // Matching ignores case but compares the whole key, so "url" also lands here,
                    // and "ver" never captures "verid" or "verurl".
                    if (mainObject != null) {
                        mainObject.URL = dataParser.nextString();
                    } else {
                        dataParser.nextString();
                    }
                } else if (name.equalsIgnoreCase("ver")) {
                    if (mainObject != null) {
                        mainObject.ver = dataParser.nextString();
                    } else {
                        dataParser.nextString();
                    }
                } else if (name.equalsIgnoreCase("verid")) {
                    if (mainObject != null) {
                        mainObject.verid = dataParser.nextString();
                    } else {
                        dataParser.nextString();
                    }
                } else if (name.equalsIgnoreCase("verurl")) {
                    if (mainObject != null) {
                        mainObject.verurl = dataParser.nextString();
                    } else {
                        dataParser.nextString();
                    }
                } else if (name.equalsIgnoreCase("ver_cs")) {
                    if (mainObject != null) {
                        mainObject.ver_cs = dataParser.nextString();
                    } else {
                        dataParser.nextString();
                    }
                } else if (name.equalsIgnoreCase("verid_cs")) {
                    if (mainObject != null) {
                        mainObject.verid_cs = dataParser.nextString();
                    } else {
                        dataParser.nextString();
                    }
                } else if (name.equalsIgnoreCase("verurl_cs")) {
                    if (mainObject != null) {
                        mainObject.verurl_cs = dataParser.nextString();
                    } else {
                        dataParser.nextString();
                    }
                } else if (name.equalsIgnoreCase("up")) {
                    // Each element of "up" becomes one UpDataInfo. It is built even when
                    // upDataInfoList is null, so its tokens are still consumed.
                    dataParser.beginArray();
                    while (dataParser.hasNext()) {
                        dataParser.beginObject();
                        UpDataInfo upDataInfo = new UpDataInfo();
                        while (dataParser.hasNext()) {
                            String namein = dataParser.nextName();
                            if (namein.equalsIgnoreCase("layouttype")) {
                                // nextLong is autoboxed into the Long field; an element with no
                                // layouttype key leaves it null.
                                upDataInfo.layouttype = dataParser.nextLong();
                            } else if (namein.equalsIgnoreCase("items")) {
                                // Each element of items becomes one UpItemObject, appended in
                                // array order to the list that UpDataInfo creates by default, so
                                // the list is never null here.
                                dataParser.beginArray();
                                while (dataParser.hasNext()) {
                                    UpItemObject upItemObject = new UpItemObject();
                                    dataParser.beginObject();
                                    while (dataParser.hasNext()) {
                                        String n = dataParser.nextName();
                                        if (n.equalsIgnoreCase("img")) {
                                            upItemObject.img = dataParser.nextString();
                                        } else if (n.equalsIgnoreCase("activitytype")) {
                                            upItemObject.activitytype = dataParser.nextInt();
                                        } else if (n.equalsIgnoreCase("data1")) {
                                            upItemObject.data1 = dataParser.nextString();
                                        } else if (n.equalsIgnoreCase("data2")) {
                                            upItemObject.data2 = dataParser.nextString();
                                        } else {
                                            // Unrecognised item keys are skipped whole, including
                                            // any nested arrays or objects they hold.
                                            dataParser.skipValue();
                                        }
                                    }
                                    dataParser.endObject();
                                    upDataInfo.items.add(upItemObject);
                                }
                                dataParser.endArray();

                            } else {
                                dataParser.skipValue();
                            }
                        }
                        dataParser.endObject();
                        if (upDataInfoList != null) {
                            upDataInfoList.add(upDataInfo);
                        }
                        // Logs each parsed block at error level with the key "up" as its tag,
                        // whether or not it was kept in a list.
                        Log.e(name, upDataInfo.toString());
                    }
                    // A repeated "up" key appends further blocks to the same list rather than
                    // replacing what is there.
                    dataParser.endArray();

                } else if (name.equalsIgnoreCase("down")) {
                    dataParser.beginArray();
                    while (dataParser.hasNext()) {
                        dataParser.beginObject();
                        // Follows the same pattern as "up": one MoreItemObject per array element,
                        // read in full even when moreItemObjectList is null. Keys that are absent
                        // leave their fields as MoreItemObject initialises them.
                        MoreItemObject moreItemObject = new MoreItemObject();
                        while (dataParser.hasNext()) {
                            String namein = dataParser.nextName();
                            if (namein.equalsIgnoreCase("name")) {
                                moreItemObject.name = dataParser.nextString();
                            } else if (namein.equalsIgnoreCase("img")) {
                                moreItemObject.img = dataParser.nextString();
                            } else if (namein.equalsIgnoreCase("img_up")) {
                                moreItemObject.img_up = dataParser.nextString();
                            } else if (namein.equalsIgnoreCase("activitytype")) {
                                // activitytype is read as an int while the other "down" fields are
                                // strings. A quoted number still parses, but non-numeric text
                                // aborts the whole walk through the catch.
                                moreItemObject.activitytype = dataParser.nextInt();
                            } else if (namein.equalsIgnoreCase("data1")) {
                                moreItemObject.data1 = dataParser.nextString();
                            } else if (namein.equalsIgnoreCase("data2")) {
                                moreItemObject.data2 = dataParser.nextString();
                            } else if (namein.equalsIgnoreCase("cateid")) {
                                moreItemObject.cateid = dataParser.nextString();
                            } else {
                                dataParser.skipValue();
                            }
                        }
                        dataParser.endObject();
                        if (moreItemObjectList != null) {
                            moreItemObjectList.add(moreItemObject);
                        }
                    }
                    dataParser.endArray();
                } else if (name.equalsIgnoreCase("custom")) {
                    // Only playconfig and urltype are taken from "custom". When customObject is
                    // null they are read and discarded, and other keys are skipped.
                    dataParser.beginObject();
                    while (dataParser.hasNext()) {
                        String namein = dataParser.nextName();
                        if (namein.equalsIgnoreCase("playconfig")) {
                            if (customObject != null) {
                                customObject.playconfig = dataParser.nextString();
                            } else {
                                dataParser.nextString();
                            }
                        } else if (namein.equalsIgnoreCase("urltype")) {
                            if (customObject != null) {
                                customObject.urltype = dataParser.nextString();
                            } else {
                                dataParser.nextString();
                            }
                        } else {
                            dataParser.skipValue();
                        }
                    }
                    dataParser.endObject();
                } else if (name.equalsIgnoreCase("apk")) {
                    // Without a holder the values go into a throw-away one, so the object is still read.
                    apkObject = apkObject != null ? apkObject : new ApkObject();
                    // The parameter is reassigned only locally, so a caller that passed null never
                    // sees the object filled here.
                    dataParser.beginObject();
                    while (dataParser.hasNext()) {
                        String namein = dataParser.nextName();
                        if (namein.equalsIgnoreCase("pptv_cj")) {
                            apkObject.pptv_cj = dataParser.nextString();
                        } else if (namein.equalsIgnoreCase("qq_cj")) {
                            apkObject.qq_cj = dataParser.nextString();
                        } else if (namein.equalsIgnoreCase("hdp_cj")) {
                            apkObject.hdp_cj = dataParser.nextString();
                        } else {
                            dataParser.skipValue();
                        }
                    }
                    dataParser.endObject();
                } else if (name.equalsIgnoreCase("patch")) {
                    // The patch object follows the same rule as apk: a null holder becomes a local
                    // PatchObject whose patchMd5, patchUrl and doc are read and then lost.
                    patchObject = patchObject != null ? patchObject : new PatchObject();
                    dataParser.beginObject();
                    while (dataParser.hasNext()) {
                        String namein = dataParser.nextName();
                        if (namein.equalsIgnoreCase("patchMd5")) {
                            patchObject.patchMd5 = dataParser.nextString();
                        } else if (namein.equalsIgnoreCase("patchUrl")) {
                            patchObject.patchUrl = dataParser.nextString();
                        } else if (namein.equalsIgnoreCase("doc")) {
                            patchObject.doc = dataParser.nextString();
                        } else {
                            dataParser.skipValue();
                        }
                    }
                    dataParser.endObject();
                } else {
                    // An unrecognised top-level key has its value skipped, whatever its type.
                    dataParser.skipValue();
                    // Logs the skipped key name under a fixed tag, so unexpected top-level fields
                    // show up in the log.
                    Log.e("eeee", String.valueOf(name));
                }
            }
            // Confirms the top-level object is closed. Any content after it is left unread for the
            // caller.
            dataParser.endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
