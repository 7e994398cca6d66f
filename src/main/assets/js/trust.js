// 网页与应用之间的桥：trust.call(方法名, 参数, 回调) 交给 Java 接口 JsApi.call，
// 回调存为全局函数，应用以 callbackId(结果) 调用它。
(function () {
    if (window.trust) return;
    var seq = 0;
    window.trust = {
        call: function (methodName, data, callback) {
            var callbackId = '';
            if (typeof callback === 'function') {
                callbackId = 'trust_cb_' + (++seq);
                window[callbackId] = callback;
            }
            window.JsApi.call(JSON.stringify({methodName: methodName, data: data || {}, callbackId: callbackId}));
        }
    };
})();
