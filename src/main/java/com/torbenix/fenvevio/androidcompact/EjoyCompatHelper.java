/*
 * Resolves a class from the androidx or support library, finds public methods on it and invokes
 * them reflectively, turning failures into null or a caller-supplied default. The wrapper classes
 * chain the three steps: findClass caches the class by its androidx name, and findMethod yields
 * null when the method is absent. invokeMethod then returns the default for a null method, a
 * caught exception, a void method or a null result.
 */
package com.torbenix.fenvevio.androidcompact;

import com.torbenix.fenvevio.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理androidX 和 提供能力的公共类
 * */
public class EjoyCompatHelper {

    private static final String TAG = "EjoyCompatHelper";

    /**
     * Keyed by the androidx class name; every access goes through the block in findClass that
     * synchronizes on this map.
     */
    private static Map<String,Class> mClsCache = new HashMap<String, Class>();

    //查找class,如果androidx中不存在支持库中查找
    public static Class findClass(String androidxName, String supportName) {
        Class cls = null;
        synchronized(mClsCache){
            cls = mClsCache.get(androidxName);
            if(cls != null){
                return cls;
            }else{
                cls = findClass(androidxName);
                // The result is stored even when both lookups fail; a stored null reads back as a
                // miss, so a class missing from both libraries is searched again and throws again
                // on every call.
                if(cls == null){
                    cls = findClass(supportName);
                    LogUtil.d(TAG,"findClass use support cls:"+supportName);
                }else{
                    LogUtil.d(TAG,"findClass use androidx cls:"+androidxName);
                }
                mClsCache.put(androidxName,cls);
            }
        }
        if(cls != null){
            return cls;
        }else{
            throw new RuntimeException("android PermissionChecker class not found, androidx:"+androidxName+", support-v4:"+supportName);
        }
    }

    //查找方法名字
    public static Method findMethod(Class cls,String methodName,Class... parameterTypes){
        Method method = null;
        try {
            // getMethod sees only public methods, inherited ones included; NoSuchMethodException
            // is printed and null is returned, which invokeMethod turns into the default.
            method = cls.getMethod(methodName,parameterTypes);
            method.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return method;
    }

    //调用方法
    public static <T> T invokeMethod(Method method,Object receiver,T defaultValue,Object... args){

        if(method == null){
            LogUtil.w(TAG,"invokeMethod failed, method is null");
            return defaultValue;
        }
        Object resultObj = null;
        try {
            // A null receiver is how the static targets are called; for a void method resultObj
            // stays null, so the default is returned.
            if(void.class.equals(method.getReturnType())){
                method.invoke(receiver,args);
            }else{
                resultObj = method.invoke(receiver,args);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        if(resultObj != null){
            // The cast is unchecked, so a wrong type surfaces as ClassCastException where the
            // caller assigns it; primitive results arrive boxed, e.g. int 0 as Integer 0, and are
            // unboxed by the caller.
            return (T)resultObj;
        }else{
            return defaultValue;
        }

    }

    //查找class
    private static Class findClass(String className){
        Class cls = null;
        try {
            // A missing class logs a warning and yields null, letting the caller try the support
            // name.
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtil.w(TAG,"findClass failed:"+e.getMessage());
        }
        return cls;
    }

}
