/*
 * AspectJ advice runs after every OkHttpClient.Builder constructor and sets
 * OkHttpListenerFactory.FACTORY as that builder's event listener factory. Clients built from such
 * builders use that factory.
 */
package app.monitor.inject.aspect;

import okhttp3.OkHttpClient;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

import app.lib.monitor.inject.okhttp.OkHttpListenerFactory;

@Aspect
public class OkHttpAspect {

    // 方法名被 @After("builder()") 按名称引用
    @Pointcut("execution(okhttp3.OkHttpClient.Builder.new(..))")
    public void builder() {
    }

    @After("builder()")
    public void attachEventListener(JoinPoint joinPoint) {
        // The join point target is the freshly constructed builder. A later eventListenerFactory
        // call on the same builder replaces this factory.
        OkHttpClient.Builder builder = (OkHttpClient.Builder) joinPoint.getTarget();
        builder.eventListenerFactory(OkHttpListenerFactory.FACTORY);
    }
}
