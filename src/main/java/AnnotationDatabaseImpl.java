/*
 * Records, as plain strings, which classes have @Inject fields, @Inject constructors and @Provides
 * methods, and which types can be bound, by filling maps and sets that the caller passes in. Each
 * map-filling method looks up the inner map for its annotation name and creates and stores an
 * empty one if it is missing. It then puts one fresh set per class, keyed by the class's binary
 * name. Method and constructor entries hold the member name followed by its parameter types, each
 * after a colon. The bindable-type set also depends on FragmentUtil's flags, so its contents vary
 * with the fragment support present at runtime.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

public class AnnotationDatabaseImpl extends AnnotationDatabase {
    /**
     * Under the Inject key, maps each class name to the names of its injected fields. put replaces
     * any set already stored for that class, so calling this twice rewrites the entries rather
     * than merging them.
     */
    public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet) {
        String annotationClassName = "com.google.inject.Inject";
        Map<String, Set<String>> mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
        // Reuses an inner map that already exists under this key, so entries other callers stored
        // there stay in place.
        if (mapClassWithInjectionNameToFieldSet == null) {
            mapClassWithInjectionNameToFieldSet = new HashMap<>();
            mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
        }
        // Each class needs a new set. Reusing one set object would give every class the same,
        // growing list of field names.
        Set<String> fieldNameSet = new HashSet<String>();
        fieldNameSet.add("fingerprintManager");
        mapClassWithInjectionNameToFieldSet.put("com.quavitia.hybrid.KxHybridWebViewActivity", fieldNameSet);
        fieldNameSet = new HashSet<String>();
        fieldNameSet.add("channelInterceptor");
        fieldNameSet.add("launchInterceptor");
        fieldNameSet.add("httpClient");
        fieldNameSet.add("networkInterceptor");
        fieldNameSet.add("deviceInfoInterceptor");
        fieldNameSet.add("locationInterceptor");
        fieldNameSet.add("locEventListener");
        fieldNameSet.add("debugEventListener");
        fieldNameSet.add("exceptionHandlerLogEventListener");
        fieldNameSet.add("wifiInfoInterceptor");
        mapClassWithInjectionNameToFieldSet.put("com.quavitia.base.analyse.KxAnalyzerFactory", fieldNameSet);
        fieldNameSet = new HashSet<String>();
        fieldNameSet.add("fingerprintManager");
        mapClassWithInjectionNameToFieldSet.put("com.quavitia.hybrid.KxHybridWebViewLayout", fieldNameSet);
        fieldNameSet = new HashSet<String>();
        fieldNameSet.add("context");
        // Nested classes are named with '$' (Outer$Inner), the form Class.getName() returns, not
        // the dotted source form.
        mapClassWithInjectionNameToFieldSet.put("com.quavitia.base.analyse.KxAnalyzerFactory$ExceptionHandlerLogEventListener", fieldNameSet);
        fieldNameSet = new HashSet<String>();
        fieldNameSet.add("context");
        mapClassWithInjectionNameToFieldSet.put("com.quavitia.base.analyse.KxAnalyzerFactory$LocEventListener", fieldNameSet);
    }

    public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet) {
        String annotationClassName = "com.google.inject.Provides";
        Map<String, Set<String>> mapClassWithInjectionNameToMethodSet = mapAnnotationToMapClassWithInjectionNameToMethodsSet.get(annotationClassName);
        if (mapClassWithInjectionNameToMethodSet == null) {
            mapClassWithInjectionNameToMethodSet = new HashMap<>();
            mapAnnotationToMapClassWithInjectionNameToMethodsSet.put(annotationClassName, mapClassWithInjectionNameToMethodSet);
        }
        Set<String> methodSet = new HashSet<String>();
        methodSet.add("httpClient");
        // Each entry is the method name followed by its parameter types, each after a colon.
        // httpClient takes no parameters, so its entry is the bare name; uuidProvider takes two.
        methodSet.add("fingerprintManager:android.content.Context");
        methodSet.add("uuidProvider:org.apache.http.client.HttpClient:com.meituan.android.common.fingerprint.FingerprintManager");
        mapClassWithInjectionNameToMethodSet.put("com.quavitia.dalritec.huoche.GuiceModule", methodSet);
    }

    /**
     * Uses the same Inject key as the field map but fills a separate map that the caller supplies,
     * so field and constructor entries for one class stay apart.
     */
    public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet) {
        String annotationClassName = "com.google.inject.Inject";
        Map<String, Set<String>> mapClassWithInjectionNameToConstructorSet = mapAnnotationToMapClassWithInjectionNameToConstructorsSet.get(annotationClassName);
        if (mapClassWithInjectionNameToConstructorSet == null) {
            mapClassWithInjectionNameToConstructorSet = new HashMap<>();
            mapAnnotationToMapClassWithInjectionNameToConstructorsSet.put(annotationClassName, mapClassWithInjectionNameToConstructorSet);
        }
        Set<String> constructorSet = new HashSet<String>();
        // '<init>' stands for the constructor, which here takes a single Context.
        constructorSet.add("<init>:android.content.Context");
        mapClassWithInjectionNameToConstructorSet.put("com.quavitia.base.analyse.KxAnalyzerFactory$WifiInfoInterceptor", constructorSet);
        constructorSet = new HashSet<String>();
        // The parameter types are listed in declaration order, three in all, and the last is a
        // Provider.
        constructorSet.add("<init>:android.content.SharedPreferences:android.content.Context:com.google.inject.Provider");
        mapClassWithInjectionNameToConstructorSet.put("com.quavitia.base.analyse.KxAnalyzerFactory$LaunchInterceptor", constructorSet);
        constructorSet = new HashSet<String>();
        constructorSet.add("<init>:android.content.Context");
        mapClassWithInjectionNameToConstructorSet.put("com.quavitia.base.ServerHostMapping", constructorSet);
    }

    /**
     * Lists each class that appears as a key in the three maps above: five from the field map, one
     * from the method map and three from the constructor map, nine in total.
     */
    public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet) {
        classesContainingInjectionPointsSet.add("com.quavitia.hybrid.KxHybridWebViewActivity");
        classesContainingInjectionPointsSet.add("com.quavitia.base.analyse.KxAnalyzerFactory");
        classesContainingInjectionPointsSet.add("com.quavitia.dalritec.huoche.GuiceModule");
        classesContainingInjectionPointsSet.add("com.quavitia.hybrid.KxHybridWebViewLayout");
        classesContainingInjectionPointsSet.add("com.quavitia.base.analyse.KxAnalyzerFactory$ExceptionHandlerLogEventListener");
        classesContainingInjectionPointsSet.add("com.quavitia.base.analyse.KxAnalyzerFactory$WifiInfoInterceptor");
        classesContainingInjectionPointsSet.add("com.quavitia.base.analyse.KxAnalyzerFactory$LaunchInterceptor");
        classesContainingInjectionPointsSet.add("com.quavitia.base.analyse.KxAnalyzerFactory$LocEventListener");
        classesContainingInjectionPointsSet.add("com.quavitia.base.ServerHostMapping");
    }

    /**
     * Contains every parameter type named in the method and constructor entries above (Context,
     * SharedPreferences, Provider, HttpClient and the fingerprint manager), plus the
     * KxAnalyzerFactory nested types.
     */
    public void fillBindableClasses(HashSet<String> injectedClasses) {
        injectedClasses.add("android.content.Context");
        injectedClasses.add("com.quavitia.base.analyse.KxAnalyzerFactory$ChannelInterceptor");
        injectedClasses.add("com.quavitia.base.analyse.KxAnalyzerFactory$ExceptionHandlerLogEventListener");
        injectedClasses.add("com.quavitia.base.analyse.KxAnalyzerFactory$WifiInfoInterceptor");
        injectedClasses.add("com.quavitia.base.analyse.KxAnalyzerFactory$LocationInterceptor");
        injectedClasses.add("com.quavitia.base.analyse.KxAnalyzerFactory$LocEventListener");
        injectedClasses.add("com.google.inject.Provider");
        injectedClasses.add("com.quavitia.base.analyse.KxAnalyzerFactory$DebugEventListener");
        injectedClasses.add("android.content.SharedPreferences");
        injectedClasses.add("org.apache.http.client.HttpClient");
        injectedClasses.add("com.quavitia.base.analyse.KxAnalyzerFactory$DeviceInfoInterceptor");
        injectedClasses.add("com.quavitia.base.analyse.KxAnalyzerFactory$LaunchInterceptor");
        injectedClasses.add("com.meituan.android.common.fingerprint.FingerprintManager");
        injectedClasses.add("com.quavitia.base.analyse.KxAnalyzerFactory$NetworkInterceptor");
        // A FragmentManager type is added only when FragmentUtil reports that its flavour is
        // available. With neither flag set, no FragmentManager is listed.
        if (FragmentUtil.hasNative) {
            injectedClasses.add("android.app.FragmentManager");
        }
        if (FragmentUtil.hasSupport) {
            injectedClasses.add("android.support.v4.app.FragmentManager");
        }
    }
}
