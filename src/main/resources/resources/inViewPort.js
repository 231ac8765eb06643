// Object Spy: true when the element (arguments[0]) lies wholly inside the browser window.
var rect = arguments[0].getBoundingClientRect();
var height = window.innerHeight || document.documentElement.clientHeight;
var width = window.innerWidth || document.documentElement.clientWidth;
return rect.top >= 0 && rect.left >= 0 && rect.bottom <= height && rect.right <= width;
