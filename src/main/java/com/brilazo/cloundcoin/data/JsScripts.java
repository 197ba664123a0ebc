/*
 * Produces JavaScript source strings to be evaluated inside a loaded exchange page; nothing here
 * runs on the Java side. Two scripts scrape the order table and the account page into JSON, one
 * fills and submits the login form, and three send order requests carrying the page's CSRF token.
 * Every script reports back by calling a method on a wst object, which must already exist in the
 * page. Caller text passes through escapeJs or jsNumber before it is spliced in. The order scripts
 * prepend their own ajax function definition, so they do not depend on one from the page.
 */
package com.brilazo.cloundcoin.data;

/**
 * WebView执行的注入脚本
 */
public class JsScripts {

    /**
     * 订单列表
     */
    public static String orderListScript() {
        // Builds one object per tbody row from its first nine cells, in column order, keeping each
        // cell's innerText as a string, then hands the JSON array text to wst.getJson. There is no
        // try block, so a row with fewer than nine cells makes querySelector return null. The
        // property read then throws and wst.getJson is never called. A page with no rows still
        // reports an empty array. The leading javascript: is parsed by JavaScript as a statement
        // label, so that line is a plain method call.
        return "(function (){" +
                "var callback = callback||function(){};" +
                "var $list = document.querySelectorAll('tbody tr');" +
                "var list = [];" +
                "for (var i=0; i<$list.length; i++) {" +

                "    var $item = $list[i];" +
                "var $id = $item.querySelector('td:nth-child(1)');" +
                "var $type = $item.querySelector('td:nth-child(2)');" +
                "var $status = $item.querySelector('td:nth-child(3)');" +
                "var $pairs = $item.querySelector('td:nth-child(4)');" +
                "var $offer_price = $item.querySelector('td:nth-child(5)');" +
                "var $offer_amount = $item.querySelector('td:nth-child(6)');" +
                "var $traded_price = $item.querySelector('td:nth-child(7)');" +
                "var $traded_amount = $item.querySelector('td:nth-child(8)');" +
                "var $time = $item.querySelector('td:nth-child(9)');" +
                "list.push({" +
                "'id':$id.innerText," +
                "'type':$type.innerText," +
                "'status':$status.innerText," +
                "'pairs':$pairs.innerText," +
                "'offer_price':$offer_price.innerText," +
                "'offer_amount':$offer_amount.innerText," +
                "'traded_price':$traded_price.innerText," +
                "'traded_amount':$traded_amount.innerText," +
                "'time':$time.innerText" +
                "});" +
                "};" +
                "console.log(list);" +
                "javascript:wst.getJson(JSON.stringify(list));" +
                "})();";

      }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // A null value stays null, and Java string concatenation then writes the text null into
        // the script, so a null field becomes the literal 'null'.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first. If this ran after the quote replacement, the backslash
        // just added before a quote would be doubled too: it's correctly becomes it\'s, but the
        // other order would give it\\'s, which closes the literal early. Newlines and carriage
        // returns are escaped because a raw line break inside a single-quoted literal is a syntax
        // error.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    // Emits a numeric JavaScript expression for the given value.
    private static String jsNumber(String value) {
        // Number(...) runs in the page, so '12.5' becomes 12.5, and text that is not numeric
        // becomes NaN instead of breaking the script. A null argument yields Number('null'), which
        // is also NaN. Escaping first keeps the caller's text inside a string literal instead of
        // splicing it in as bare code.
        return "Number('" + escapeJs(value) + "')";
    }

    /**
     * Fills the auth_key and password inputs of the form with id new_identity and submits it,
     * which makes the page load the response. Only failure is reported: if the form or either
     * input is missing, the thrown error is caught and wst.login(false) is called. A successful
     * submit sends nothing back from this script. Both values go through escapeJs, so a quote in a
     * password stays part of the password.
     */
    public static String loginScript(String userName, String pw) {
        return "try{var $form = document.getElementById('new_identity');" +
                "$form.querySelector('input[name=\"auth_key\"]').value = '" + escapeJs(userName) + "';" +
                "$form.querySelector('input[name=\"password\"]').value ='" + escapeJs(pw) + "';" +
                "$form.submit();" +
                "}catch(e){console.log(e);console.log('====>" +
                "失败了');javascript:wst.login(false);}";
    }


    /**
     * 买入
     */
    public static String bidOrderScript(String price, String amount, String total, String productCategory) {
        // Posts a limit buy order to /markets/<productCategory>/order_bids, with the category used
        // as given. The token loop scans meta tags from last to first and stops at the first one
        // named csrf-token, so when there are several it uses the last one in the document. If
        // there is none, token keeps its initial value and is still sent. The token goes out
        // twice, as the authenticity_token form field and as the X-CSRF-Token header. ajax
        // form-encodes the data object, so price 0.5, amount 2 and total 1 arrive as
        // order_bid[price]=0.5, order_bid[origin_volume]=2 and order_bid[total]=1, URL-encoded.
        String base = "(function (){" +
                "\tvar callback = callback||function(){};\n" +
                "\tvar $form = document.querySelector('#new_order_bid');\n" +
                "\tvar $meta=document.getElementsByTagName('meta');\n" +
                "\tvar token = '';\n" +
                "\tfor(var i=$meta.length-1;i>=0;i--){\n" +
                "\t     if($meta[i].name == 'csrf-token'){\n" +
                "\t\t       token=$meta[i].getAttribute('content');\n" +
                "\t\t       break;\n" +
                "\t\t   }\n" +
                "\t\n" +
                "}\n" +
                "\tajax({\n" +
                "\t\t'url':'/markets/"+escapeJs(productCategory)+"/order_bids',\n" +
                "\t\t'type':'POST',\n" +
                "\t\t'data':{\n" +
                "\t\t\t'utf8':'✓',\n" +
                "\t\t\t'authenticity_token':token,\n" +
                "\t\t\t'order_bid[ord_type]':'limit',\n" +
                "\t\t\t'order_bid[price]':"+jsNumber(price)+",\n" +
                "\t\t\t'order_bid[origin_volume]':"+jsNumber(amount)+",\n" +
                "\t\t\t'order_bid[total]':"+jsNumber(total)+"\n" +
                "\t\t},"+
                "\t\t'headers':{\n" +
                "\t\t\t'X-CSRF-Token':token,\n" +
                "\t\t\t'X-Requested-With':'XMLHttpRequest'\n" +
                "\t\t},\n" +
                "\t\t'success':function(json){\n" +
                "\t\t\tconsole.log(JSON.stringify(json));\n" +
                "\t\t javascript:wst.entrustStaus(JSON.stringify(json));\n" +
                "\t\t},"+
                "\t\t'error':function(json){\n" +
                "\t\t\tconsole.log(JSON.stringify(json));\n" +
                "\t\t javascript:wst.entrustStaus(JSON.stringify(json));\n" +
                "\t\t}\n" +
                "\t})\n" +
                ";})();";

        // The ajax definition comes first, so the call inside base finds it in the same evaluated
        // source. Both success and error forward to wst.entrustStaus, so the receiving side must
        // tell the two outcomes apart from the payload alone.
        return ajaxScript() + base;
    }

    /**
     * 更新个人信息
     */
    public static String accountInfoScript() {
        // Reads the account page by position. In the first column, the first .segment supplies
        // email, code and username from the .right text of its first three .item elements. In the
        // second column, the first .segment gives total from code:last-child and freeze from
        // .ignore, and the second .segment gives one list entry per .item. Numbers come from unary
        // +, and freeze strips one '/' first, so '/0.25' becomes 0.25; a missing .ignore gives 0.
        // Any missing element throws inside the try, and the catch then calls wst.error() instead
        // of wst.getJson.
        return  "try{(function (){" +
                "var callback = callback||function(){};" +
                "var $account = document.querySelectorAll('.column:nth-child(1) .segment')[0];" +
                "var $infos = $account.querySelectorAll('.item');" +
                "var $bank = document.querySelectorAll('.column:nth-child(2) .segment')[0];" +
                "    var $total = $bank.querySelector('code:last-child');" +
                "    var $freeze = $bank.querySelector('.ignore');" +

                "var $property = document.querySelectorAll('.column:nth-child(2) .segment')[1];" +
                "var $list = $property.querySelectorAll('.item');" +
                "var list = [];" +
                "Array.prototype.slice.call($list, 0);" +
                "for (var i=0; i<$list.length; i++) {" +
                "var $item = $list[i];" +

                "var $name = $item.querySelector('b');" +
                "var $value = $item.querySelector('code:last-child');" +
                "var $ignore = $item.querySelector('.ignore');" +
                "list.push({" +
                "'name':$name.innerText," +
                "'value':+($value.innerText)," +
                "'freeze':($ignore?+$ignore.innerText.replace('/',''):0)});" +
                "}" +
                "var json=JSON.stringify({" +
                "'email':$infos[0].querySelector('.right').innerText," +
                "                    'code':$infos[1].querySelector('.right').innerText," +
                "                    'username':$infos[2].querySelector('.right').innerText," +
                "                    'freeze':($freeze?+$freeze.innerText.replace('/',''):0)," +
                "                    'total':+$total.innerText," +
                "                    'list':list" +
                "});" +
                "javascript:wst.getJson(json);" +
                "})();}" +
                "catch(e){console.log(e);javascript:wst.error();}";


    }

    /**
     * Deletes one order with a request to /markets/<category lowercased>/orders/<orderId>; ajax
     * uppercases the type 'delete'. For orderId 123 and category BTCCNY the URL is
     * /markets/btccny/orders/123. The page then calls wst.cancel(1, 123) on success, or
     * wst.cancel(0, 123) on error or timeout. The id is passed as Number('123'), so a non-numeric
     * id reaches wst.cancel as NaN. productCategory must be non-null, because toLowerCase is
     * called on it before escaping.
     */
    public static String cancelOrderScript(String orderId, String productCategory) {
        String base = "(function (){\n" +
                "\tvar $meta=document.getElementsByTagName('meta');\n" +
                "\tvar token = '';\n" +
                "\tfor(var i=$meta.length-1;i>=0;i--){\n" +
                "\t     if($meta[i].name == 'csrf-token'){\n" +
                "\t\t       token=$meta[i].getAttribute('content');\n" +
                "\t\t       break;\n" +
                "\t\t   }\n" +
                "\t}\n" +
                "\tajax({\n" +
                "\t\t'url':'/markets/"+escapeJs(productCategory.toLowerCase())+"/orders/"+escapeJs(orderId)+"',\n" +
                "\t\t'type':'delete',\n" +
                "\t\t'headers':{\n" +
                "\t\t\t'X-CSRF-Token':token,\n" +
                "\t\t\t'X-Requested-With':'XMLHttpRequest'\n" +
                "\t\t},\n" +
                "  'success':function(json){\n" +
                "            console.log(1,"+jsNumber(orderId)+");\n" +
                "            javascript:wst.cancel(1,"+jsNumber(orderId)+");\n" +
                "  },"+
                "\t\t'error':function(json){\n" +
                "            console.log(0,"+jsNumber(orderId)+");\n" +
                "            javascript:wst.cancel(0,"+jsNumber(orderId)+");\n" +
                "     }\n" +
                "    });\n" +
                "})();";
        // Uses the simple ajax variant, which for a non-POST request keeps the URL exactly as
        // built and sends no body. No cache stamp or form data is added to the delete URL, and the
        // CSRF token reaches the server only through the X-CSRF-Token header.
        return ajaxScriptSimple() + base;
    }

    /**
     * Sell counterpart of bidOrderScript. It uses the same token lookup, the same limit-order
     * fields under order_ask[...] instead of order_bid[...], a POST to
     * /markets/<productCategory>/order_asks, and the same single wst.entrustStaus callback for
     * both outcomes.
     */
    public static String askOrderScript(String price, String amount, String total, String productCategory) {
        String base = "(function (){\n" +
                "    var $form = document.querySelector('#new_order_ask');\n" +
                "\tvar $meta=document.getElementsByTagName('meta');\n" +
                "\tvar token = '';\n" +
                "\tfor(var i=$meta.length-1;i>=0;i--){\n" +
                "\t     if($meta[i].name == 'csrf-token'){\n" +
                "\t\t       token=$meta[i].getAttribute('content');\n" +
                "\t\t       break;\n" +
                "\t\t   }\n" +
                "\t\n" +
                "}\n" +
                "    ajax({\n" +
                "        'url':'/markets/"+escapeJs(productCategory)+"/order_asks',\n" +
                "        'type':'POST',\n" +
                "        'data':{\n" +
                "            'utf8':'✓',\n" +
                "            'authenticity_token':token,\n" +
                "            'order_ask[ord_type]':'limit',\n" +
                "            'order_ask[price]':"+jsNumber(price)+",\n" +
                "            'order_ask[origin_volume]':"+jsNumber(amount)+",\n" +
                "            'order_ask[total]':"+jsNumber(total)+"\n" +
                "        },\n" +
                "        'headers':{\n" +
                "            'X-CSRF-Token':token,\n" +
                "            'X-Requested-With':'XMLHttpRequest'\n" +
                "        },\n" +
                "        'success':function(json){\n" +
                "            console.log(JSON.stringify(json));\n" +
                "            javascript:wst.entrustStaus(JSON.stringify(json));\n" +
                "        },"+
                "\t\t'error':function(json){\n" +
                "            console.log(JSON.stringify(json));\n" +
                "            javascript:wst.entrustStaus(JSON.stringify(json));\n" +
                "        }\n" +
                "    });\n" +
                "})();";
        // The prepended ajax throws when params has no url. With dataType 'jsonp' it loads a
        // script tag instead, registers a window callback named jsonp_ plus the timestamp, passes
        // that name as the callback query parameter, and defaults cache to false. Either the
        // callback or the timer removes the tag and nulls that global. For XHR, custom headers and
        // xhrFields are applied after open, because setRequestHeader needs an opened request. A
        // type or dataType parameter must be a string, since toUpperCase or toLowerCase is called
        // on it.
        return ajaxScript() + base;
    }



    //ajax封装
    public static String ajaxScript() {
        // Defines a global ajax(params). The type is uppercased and the dataType lowercased, and
        // an object in data becomes form-encoded text. With cache true, the default, '_' plus the
        // current time in milliseconds is appended to data, so a=1 becomes a=1&_12345. POST sends
        // data as the body, while other methods append it to the URL and send no body. A 5000 ms
        // timer aborts an unfinished request and calls error. requestDone then makes any late
        // response be ignored, and complete runs from the timer either way. A response that
        // finishes first clears the timer. JSON responses are parsed before success is called; a
        // body that is not JSON reaches success as its text.
        return "\n" +
                "function ajax(params){\n" +
                "\tparams = params||{};\n" +
                "\tif (!params.url) {\n" +
                "        throw new Error('Necessary parameters are missing.'); \n" +
                "    }\n" +
                "    var random = +new Date;\n" +
                "    var hander = null;\n" +
                "\tvar options = {\n" +
                "\t\turl: '',\n" +
                "\t\ttype: 'GET',\n" +
                "\t\ttimeout: 5000,\n" +
                "\t\tcache: true,\n" +
                "\t\tasync: true,\n" +
                "\t\theaders: {},\n" +
                "\t\txhrFields: {},\n" +
                "\t\tdataType: 'json',\n" +
                "\t\tdata: {},\n" +
                "\t\tjsonp: 'callback',\n" +
                "\t\tjsonpCallback: 'jsonp_' + random,\n" +
                "\t\terror: function() {},\n" +
                "\t\tsuccess: function(){},\n" +
                "\t\tcomplete: function(){}\n" +
                "\t};\n" +
                "\tvar formatParams = function(json) {\n" +
                "        var arr = [];\n" +
                "        for(var i in json) {\n" +
                "            arr.push(encodeURIComponent(i) + '=' + encodeURIComponent(json[i]));\n" +
                "        }\n" +
                "        return arr.join(\"&\");\n" +
                "    };\n" +
                "    for(var i in params){\n" +
                "    \tswitch(i){\n" +
                "    \t\tcase 'type':\n" +
                "    \t\t\toptions[i] = params[i].toUpperCase();\n" +
                "    \t\t\tbreak;\n" +
                "    \t\tcase 'dataType':\n" +
                "    \t\t\toptions[i] = params[i].toLowerCase();\n" +
                "    \t\t\tbreak;\n" +
                "    \t\tdefault:\n" +
                "    \t\t\toptions[i] = params[i];\n" +
                "    \t}\n" +
                "    }\n" +
                "    if(typeof options.data =='object'){\n" +
                "        options.data = formatParams(options.data);\n" +
                "    }\n" +
                "\tif(options.dataType=='jsonp'){\n" +
                "\t\toptions.cache = params.cache||false;\n" +
                "\t\tvar $head = document.getElementsByTagName('head')[0];\n" +
                "\t\tvar $script = document.createElement('script');\n" +
                "\t\t$head.appendChild($script);\n" +
                "        window[options.jsonpCallback] = function (json) {\n" +
                "            $head.removeChild($script);\n" +
                "            window[options.jsonpCallback] = null;\n" +
                "            hander && clearTimeout(hander);\n" +
                "            options.success(json);\n" +
                "            options.complete();\n" +
                "        };\n" +
                "        if(options.cache){\n" +
                "        \toptions.data += options.data?'&_'+random:'_'+random;\n" +
                "        }\n" +
                "        options.data += '&'+options.jsonp+'='+options.jsonpCallback;\n" +
                "        $script.src = (options.url + '?' + options.data).replace('?&','?');\n" +
                "       \thander = setTimeout(function(){\n" +
                "            $head.removeChild($script);\n" +
                "            window[options.jsonpCallback] = null;\n" +
                "            options.error();\n" +
                "            options.complete();\n" +
                "        }, options.timeout);\n" +
                "\t}else{\n" +
                "\t\tif(options.cache){\n" +
                "\t\t\toptions.data += options.data?'&_'+random:'_'+random;\n" +
                "        }\n" +
                "\t\tvar xhr = new (self.XMLHttpRequest||ActiveXObject)(\"Microsoft.XMLHTTP\");\n" +
                "\t\tif(!xhr){\n" +
                "\t\t\treturn false;\n" +
                "\t\t}\n" +
                "\t\tif (options.type == 'POST') {\n" +
                "\t\t\txhr.open(options.type, options.url, options.async);\n" +
                "\t\t\txhr.setRequestHeader('content-type','application/x-www-form-urlencoded');\n" +
                "\t\t}else{\n" +
                "\t\t\toptions.url += options.url.indexOf('?')>-1?'&'+options.data:'?'+options.data;\n" +
                "\t\t\txhr.open(options.type, options.url, options.async);\n" +
                "\t\t\toptions.data = null;\n" +
                "\t\t}\n" +
                "\t\tfor(var name in options.headers){\n" +
                "\t\t\txhr.setRequestHeader(name,options.headers[name]);\n" +
                "\t\t}\n" +
                "\t\tif(options.xhrFields){\n" +
                "\t\t\tfor(var field in options.xhrFields){\n" +
                "\t\t\t\txhr[field]= options.xhrFields[field];\n" +
                "\t\t\t}\n" +
                "\t\t}\n" +
                "\t\txhr.send(options.data);\n" +
                "\t\tvar requestDone = false;\n" +
                "\t\thander = setTimeout(function() {\n" +
                "\t\t\trequestDone = true;\n" +
                "\t\t\tif(xhr.readyState != 4){\n" +
                "\t\t\t\txhr.abort();\n" +
                "\t\t\t\toptions.error();\n" +
                "\t\t\t}\n" +
                "\t\t\toptions.complete();\n" +
                "\t\t}, options.timeout);\n" +
                "\t\txhr.onreadystatechange = function(){\n" +
                "\t\t\tif(xhr.readyState == 4&&!requestDone) {\n" +
                "\t\t\t\tif(xhr.status>=200 ||xhr.status == 304) {\n" +
                "\t\t\t\t\tvar data = options.dataType == \"xml\" ? xhr.responseXML : xhr.responseText;\n" +
                "\t\t\t\t\tif (options.dataType == \"json\") {\n" +
                "\t\t\t\t\t\ttry{\n" +
                "\t\t\t\t\t\t\tdata =  JSON.parse(data);\n" +
                "\t\t\t\t\t\t}catch(e){\n" +
                "\t\t\t\t\t\t\tdata = xhr.responseText;\n" +
                "\t\t\t\t\t\t}\n" +
                "\t\t\t\t\t}\n" +
                "\t\t\t\t\toptions.success(data);\n" +
                "\t\t\t\t} else {\n" +
                "\t\t\t\t\toptions.error();\n" +
                "\t\t\t\t}\n" +
                "\t\t\t\thander && clearTimeout(hander);\n" +
                "\t\t\t\toptions.complete();\n" +
                "\t\t\t}\n" +
                "\t\t};\n" +
                "\t}\n" +
                "}\n" +
                "\n";
    }

    /**
     * Called by cancelOrderScript. Because non-POST data is dropped here, anything placed in
     * params.data for a GET or DELETE never reaches the server, the cache stamp included; such
     * values have to be written into the URL instead.
     */
    public static String ajaxScriptSimple() {
        // Same as ajaxScript, with three differences. Non-POST requests keep the URL as given and
        // drop data. success receives the raw response text, or XML, without JSON parsing. Only
        // a 2xx or 304 status counts as success; any other calls error.
        return "\n" +
                "function ajax(params){\n" +
                "\tparams = params||{};\n" +
                "\tif (!params.url) {\n" +
                "        throw new Error('Necessary parameters are missing.'); \n" +
                "    }\n" +
                "    var random = +new Date;\n" +
                "    var hander = null;\n" +
                "\tvar options = {\n" +
                "\t\turl: '',\n" +
                "\t\ttype: 'GET',\n" +
                "\t\ttimeout: 5000,\n" +
                "\t\tcache: true,\n" +
                "\t\tasync: true,\n" +
                "\t\theaders: {},\n" +
                "\t\txhrFields: {},\n" +
                "\t\tdataType: 'json',\n" +
                "\t\tdata: {},\n" +
                "\t\tjsonp: 'callback',\n" +
                "\t\tjsonpCallback: 'jsonp_' + random,\n" +
                "\t\terror: function() {},\n" +
                "\t\tsuccess: function(){},\n" +
                "\t\tcomplete: function(){}\n" +
                "\t};\n" +
                "\tvar formatParams = function(json) {\n" +
                "        var arr = [];\n" +
                "        for(var i in json) {\n" +
                "            arr.push(encodeURIComponent(i) + '=' + encodeURIComponent(json[i]));\n" +
                "        }\n" +
                "        return arr.join(\"&\");\n" +
                "    };\n" +
                "    for(var i in params){\n" +
                "    \tswitch(i){\n" +
                "    \t\tcase 'type':\n" +
                "    \t\t\toptions[i] = params[i].toUpperCase();\n" +
                "    \t\t\tbreak;\n" +
                "    \t\tcase 'dataType':\n" +
                "    \t\t\toptions[i] = params[i].toLowerCase();\n" +
                "    \t\t\tbreak;\n" +
                "    \t\tdefault:\n" +
                "    \t\t\toptions[i] = params[i];\n" +
                "    \t}\n" +
                "    }\n" +
                "    if(typeof options.data =='object'){\n" +
                "        options.data = formatParams(options.data);\n" +
                "    }\n" +
                "\tif(options.dataType=='jsonp'){\n" +
                "\t\toptions.cache = params.cache||false;\n" +
                "\t\tvar $head = document.getElementsByTagName('head')[0];\n" +
                "\t\tvar $script = document.createElement('script');\n" +
                "\t\t$head.appendChild($script);\n" +
                "        window[options.jsonpCallback] = function (json) {\n" +
                "            $head.removeChild($script);\n" +
                "            window[options.jsonpCallback] = null;\n" +
                "            hander && clearTimeout(hander);\n" +
                "            options.success(json);\n" +
                "            options.complete();\n" +
                "        };\n" +
                "        if(options.cache){\n" +
                "        \toptions.data += options.data?'&_'+random:'_'+random;\n" +
                "        }\n" +
                "        options.data += '&'+options.jsonp+'='+options.jsonpCallback;\n" +
                "        $script.src = (options.url + '?' + options.data).replace('?&','?');\n" +
                "       \thander = setTimeout(function(){\n" +
                "            $head.removeChild($script);\n" +
                "            window[options.jsonpCallback] = null;\n" +
                "            options.error();\n" +
                "            options.complete();\n" +
                "        }, options.timeout);\n" +
                "\t}else{\n" +
                "\t\tif(options.cache){\n" +
                "\t\t\toptions.data += options.data?'&_'+random:'_'+random;\n" +
                "        }\n" +
                "\t\tvar xhr = new (self.XMLHttpRequest||ActiveXObject)(\"Microsoft.XMLHTTP\");\n" +
                "\t\tif(!xhr){\n" +
                "\t\t\treturn false;\n" +
                "\t\t}\n" +
                "\t\tif (options.type == 'POST') {\n" +
                "\t\t\txhr.open(options.type, options.url, options.async);\n" +
                "\t\t\txhr.setRequestHeader('content-type','application/x-www-form-urlencoded');\n" +
                "\t\t}else{\n" +
                "\t\t\txhr.open(options.type, options.url, options.async);\n" +
                "\t\t\toptions.data = null;\n" +
                "\t\t}\n" +
                "\t\tfor(var name in options.headers){\n" +
                "\t\t\txhr.setRequestHeader(name,options.headers[name]);\n" +
                "\t\t}\n" +
                "\t\tif(options.xhrFields){\n" +
                "\t\t\tfor(var field in options.xhrFields){\n" +
                "\t\t\t\txhr[field]= options.xhrFields[field];\n" +
                "\t\t\t}\n" +
                "\t\t}\n" +
                "\t\txhr.send(options.data);\n" +
                "\t\tvar requestDone = false;\n" +
                "\t\thander = setTimeout(function() {\n" +
                "\t\t\trequestDone = true;\n" +
                "\t\t\tif(xhr.readyState != 4){\n" +
                "\t\t\t\txhr.abort();\n" +
                "\t\t\t\toptions.error();\n" +
                "\t\t\t}\n" +
                "\t\t\toptions.complete();\n" +
                "\t\t}, options.timeout);\n" +
                "\t\txhr.onreadystatechange = function(){\n" +
                "\t\t\tif(xhr.readyState == 4&&!requestDone) {\n" +
                "\t\t\t\tif(xhr.status>=200 && xhr.status<300 ||xhr.status == 304) {\n" +
                "\t\t\t\t\tvar data = options.dataType == \"xml\" ? xhr.responseXML : xhr.responseText;\n" +
                "\t\t\t\t\toptions.success(data);\n" +
                "\t\t\t\t} else {\n" +
                "\t\t\t\t\toptions.error();\n" +
                "\t\t\t\t}\n" +
                "\t\t\t\thander && clearTimeout(hander);\n" +
                "\t\t\t\toptions.complete();\n" +
                "\t\t\t}\n" +
                "\t\t};\n" +
                "\t}\n" +
                "}\n" +
                "\n";
    }
}
