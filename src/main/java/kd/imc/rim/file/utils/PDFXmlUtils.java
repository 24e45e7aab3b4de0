/*
 * Loads a PDF template described in XML from the classpath and returns it as a JSONObject, caching
 * the result per file name. getPDFTemplateInfoFromXMLFile reads the resource text with
 * readTempFileStr and parses it with dom4j. It then converts the root element to JSON and lifts
 * nested ROOT entries into their parents with removeRoot before storing the result in the shared
 * map.
 */
package kd.imc.rim.file.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.imc.rim.file.constant.ErrorCodeConstant;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

/**
 * 从xml中读取pdf模板
 */
public class PDFXmlUtils {

    /**
     * 按文件名缓存模板解析结果，避免重复读取
     */
    private static ConcurrentHashMap<String, Object> cacheXMLInfoMap = new ConcurrentHashMap<>();


    /**
     * 根据路径获取PDF的模板信息
     */
    public static JSONObject getPDFTemplateInfoFromXMLFile(String filePath){
        File file = new File(filePath);
        String fileName = file.getName();
        // The key is only the file name, so two paths ending in the same name share one cached
        // template. If two threads miss at once, both may parse; putIfAbsent keeps the first
        // result and both return the stored object. A failed load caches nothing and is wrapped in
        // a KDException with LOAD_ERROR.
        if(!cacheXMLInfoMap.containsKey(fileName)){
            try {
                JSONObject templateInfo = getTemplateInfo(readTempFileStr(filePath));
                cacheXMLInfoMap.putIfAbsent(fileName,templateInfo);
            }catch (Exception e){
                throw new KDException(e, ErrorCodeConstant.LOAD_ERROR);
            }

        }
        return (JSONObject)cacheXMLInfoMap.get(fileName);
    }


    private static JSONObject getTemplateInfo(String xmlStr) throws DocumentException {
        Document doc = DocumentHelper.parseText(xmlStr);
        JSONObject json = new JSONObject();
        kd.imc.rim.file.pdfanalysis.utils.XmlUtil.dom4j2Json(doc.getRootElement(), json);
        // The top-level parent is a throwaway object, so only ROOT keys below the top level take
        // effect.
        removeRoot(new JSONObject(),"",json);
        return json;
    }

    /**
     * 移除多余的根目录名
     */
    private static void removeRoot(JSONObject parentJson,String currentKey,JSONObject json){
        // When an object holds a ROOT key with an object or array value, that value replaces the
        // object under currentKey in its parent and the scan of that object stops. For example,
        // {"a":{"ROOT":{"x":1}}} becomes {"a":{"x":1}}.
        for (String key : json.keySet()) {
            if(!"ROOT".equals(key)){
                if(json.get(key) instanceof JSONObject){
                    removeRoot(json,key,json.getJSONObject(key));
                }
            }else {
                Object rootObj = json.get(key);
                if(rootObj instanceof JSONObject || rootObj instanceof JSONArray){
                    parentJson.put(currentKey,rootObj);
                }
                break;
            }
        }
    }

    public static String readTempFileStr(String path) throws FileNotFoundException {
        StringBuilder sb = new StringBuilder();
        // The path is a classpath resource name resolved by the current thread's context class
        // loader, not a file-system path.
        try (InputStream fis = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            InputStreamReader read = new InputStreamReader(fis, StandardCharsets.UTF_8);
            String lineTxt;
            BufferedReader bufferedReader = new BufferedReader(read);
            while ((lineTxt = bufferedReader.readLine()) != null) {
                // Lines are joined with no line separator between them.
                sb.append(lineTxt);
            }
            read.close();
        }catch (Exception e) {
            // Any failure, including a missing resource that leaves the stream null, is reported
            // as a FileNotFoundException naming the path.
            throw new FileNotFoundException(String.format(ResManager.loadKDString("模版文件不存在%1$s","PDFXmlUtils_1","imc-rim-file", new Object[0]), path));
        }
        return sb.toString();
    }
}
