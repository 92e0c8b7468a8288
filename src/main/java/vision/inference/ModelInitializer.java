/*
 * Builds a ModelHandler for a given SenderConfig: a DataTransport is made from the app context and
 * the config, then the context, the SharedSettings instance from AppContext, that transport and
 * the config's name go to the ModelHandler constructor.
 */
package vision.inference;

import android.content.Context;

import mlcontext.AppContext;
import mlcontext.LazyInstanceCache;
import mlcontext.SharedSettings;

final class ModelInitializer extends LazyInstanceCache {
    @Override
    protected final Object create(Object obj) {
        SenderConfig senderConfig = (SenderConfig) obj;
        AppContext appContext = AppContext.getInstance();
        DataTransport dataTransport = new DataTransport(AppContext.getInstance().getContext(), senderConfig);
        String name = senderConfig.getName();
        Context context = appContext.getContext();
        return new ModelHandler(context, appContext.get(SharedSettings.class), dataTransport, name);
    }
}
